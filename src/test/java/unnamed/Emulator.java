package unnamed;

import static org.junit.Assert.assertEquals;

import hpn.HappyNeuron;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host and drives its canvas with keys.
 */
public final class Emulator
{
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static final int FIRE = 53;
	public static final int UP = 50;
	public static final int DOWN = 56;
	public static final int LEFT = 52;
	public static final int RIGHT = 54;

	private Emulator()
	{
	}

	/** Starts the MIDlet as the program runs, with the given emulator options first. */
	public static HappyNeuron start(String... options) throws Exception
	{
		HappyNeuron.instance = null;
		String[] args = new String[options.length + 4];
		args[0] = "--usesystemclassloader";
		args[1] = "--rms";
		args[2] = "memory";
		System.arraycopy(options, 0, args, 3, options.length);
		args[args.length - 1] = "hpn.HappyNeuron";
		Headless.main(args);
		return waitForStart();
	}

	/** Starts the MIDlet again in the same emulator, on the same record store. */
	public static HappyNeuron restart() throws Exception
	{
		HappyNeuron.instance = null;
		Field instance = Class.forName("org.microemu.app.Common").getDeclaredField("instance");
		instance.setAccessible(true);
		Method initMIDlet = instance.getType().getMethod("initMIDlet", boolean.class);
		initMIDlet.invoke(instance.get(null), Boolean.TRUE);
		return waitForStart();
	}

	private static HappyNeuron waitForStart() throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (HappyNeuron.instance == null || HappyNeuron.instance.MainCanvas == null || step() == 0)
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the MIDlet did not start");
			Thread.sleep(20);
		}
		return HappyNeuron.instance;
	}

	public static GameCanvas canvas()
	{
		return HappyNeuron.instance.MainCanvas;
	}

	public static Preferences pref()
	{
		return HappyNeuron.instance.pref;
	}

	/** Presses the keys one after another, as a user would. */
	public static void keys(int... codes)
	{
		for (int i = 0; i < codes.length; i++)
			canvas().keyPressed(codes[i]);
	}

	public static Object get(Object target, String name) throws Exception
	{
		Class c = target.getClass();
		while (true)
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			}
			catch (NoSuchFieldException e)
			{
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}

	public static int step() throws Exception
	{
		return ((Integer) get(canvas(), "_step")).intValue();
	}

	public static GameScreen game() throws Exception
	{
		return (GameScreen) get(canvas(), "_subScreen");
	}

	public static void assertStep(int expected) throws Exception
	{
		assertEquals("step", expected, step());
	}

	/** First start: skips the title screens, takes the first language and no sound, and keeps the new player. */
	public static HappyNeuron firstStart(String... options) throws Exception
	{
		HappyNeuron midlet = start(options);
		while (step() < 1)
			Thread.sleep(20);
		keys(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		assertStep(4);
		keys(FIRE);
		assertStep(5);
		keys(FIRE);
		assertStep(31);
		keys(SOFT_RIGHT);
		assertStep(6);
		return midlet;
	}
}
