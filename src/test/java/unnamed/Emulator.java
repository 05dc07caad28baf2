package unnamed;

import static org.junit.Assert.assertEquals;

import hpn.HappyNeuron;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host and drives its canvas with keys,
 * as a user would. The canvas thread is stopped once the main menu shows, so that a test moves
 * the game clock itself and paints each screen after each key.
 */
public final class Emulator
{
	/**
	 * Raw key codes as the canvas receives them; FIRE here is the code 53 that the games test, not
	 * a game action.
	 */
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

	/** Starts the MIDlet as the program runs, with the given emulator options before its class. */
	public static HappyNeuron start(String... options) throws Exception
	{
		// Three fixed options go first and the MIDlet class last, hence four more slots than
		// options.
		String[] args = new String[options.length + 4];
		args[0] = "--usesystemclassloader";
		// The record store is kept in memory, so nothing survives between emulator runs; restart
		// shares it within one run.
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
		Field common = Class.forName("org.microemu.app.Common").getDeclaredField("instance");
		common.setAccessible(true);
		common.getType().getMethod("initMIDlet", boolean.class).invoke(common.get(null), Boolean.TRUE);
		return waitForStart();
	}

	private static HappyNeuron waitForStart() throws Exception
	{
		// Waits up to 20 seconds, polling every 20 ms. Step 0 means the canvas has not yet left
		// its first state.
		long end = System.currentTimeMillis() + 20000;
		while (HappyNeuron.instance == null || HappyNeuron.instance.MainCanvas == null || step() == 0)
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the MIDlet did not start");
			Thread.sleep(20);
		}
		return HappyNeuron.instance;
	}

	/**
	 * A first start on an empty record store: skips the title screens, keeps the first language,
	 * no sound and the new player's settings, and stops at the main menu.
	 */
	public static HappyNeuron firstStart(String... options) throws Exception
	{
		// A MIDlet of an earlier test ends first, so that it saves into its own record store.
		if (HappyNeuron.instance != null)
		{
			stopClock();
			HappyNeuron.quitApp();
		}
		HappyNeuron midlet = start(options);
		// Each assertStep checks the expected canvas step before the next key, so a test fails
		// where the flow first departs.
		keys(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		assertStep(4);
		keys(FIRE);
		assertStep(5);
		keys(FIRE);
		assertStep(31);
		keys(SOFT_RIGHT);
		assertStep(6);
		stopClock();
		return midlet;
	}

	/** Ends the canvas thread: from here on, only the test moves time. */
	public static void stopClock() throws InterruptedException
	{
		canvas().running = false;
		canvas().thread.join();
	}

	public static GameCanvas canvas()
	{
		return HappyNeuron.instance.MainCanvas;
	}

	public static Preferences pref()
	{
		return HappyNeuron.instance.pref;
	}

	public static String line(int index)
	{
		return HappyNeuron.instance.font.lines[index];
	}

	/** Presses the keys one after another and paints the screen after each. */
	public static void keys(int... codes)
	{
		for (int i = 0; i < codes.length; i++)
		{
			canvas().keyPressed(codes[i]);
			// A key may have quit the MIDlet, which leaves nothing to paint.
			if (HappyNeuron.instance != null)
				paint();
		}
	}

	public static void repeat(int key, int times)
	{
		for (int i = 0; i < times; i++)
			keys(key);
	}

	public static Image paint()
	{
		Image screen = Image.createImage(canvas().getWidth(), canvas().getHeight());
		canvas().paint(screen.getGraphics());
		return screen;
	}

	/** Paints the screen and reads one row of it, width pixels from x, as 0xRRGGBB. */
	public static int[] pixels(int x, int y, int width)
	{
		int[] rgb = new int[width];
		paint().getRGB(rgb, 0, width, x, y, width, 1);
		for (int i = 0; i < width; i++)
			rgb[i] &= 0xffffff;
		return rgb;
	}

	private static Field field(Object target, String name) throws NoSuchFieldException
	{
		// Searches the superclasses too, so that fields declared in GameScreen are found.
		for (Class c = target.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new NoSuchFieldException(name);
	}

	public static Object get(Object target, String name) throws Exception
	{
		return field(target, name).get(target);
	}

	public static int getInt(Object target, String name) throws Exception
	{
		return ((Integer) get(target, name)).intValue();
	}

	public static int step() throws Exception
	{
		return getInt(canvas(), "_step");
	}

	public static void assertStep(int expected) throws Exception
	{
		assertEquals("step", expected, step());
	}

	public static GameScreen game() throws Exception
	{
		return (GameScreen) get(canvas(), "_subScreen");
	}

	/** Moves the game clock forward by ms, one tick. */
	public static void tick(long ms) throws Exception
	{
		// tick takes an absolute time, so the step is added to the last one.
		game().tick(game().lastTime + ms);
		paint();
	}

	/** The round clock of the running game. */
	public static long clock() throws Exception
	{
		return game().lastTime - game().startTime;
	}

	/**
	 * From the main menu: the game list, the game's rules, the level screen (the suggested level
	 * of a new player, the level kept within 1..10, then the given level), the answer screen and
	 * the game.
	 */
	public static GameScreen play(int index, int level) throws Exception
	{
		keys(FIRE);
		assertStep(23);
		// The list is taken to start on the first game, so index downs reach that game.
		repeat(DOWN, index);
		keys(FIRE);
		assertStep(15);
		keys(FIRE);
		assertStep(16);
		assertEquals("suggested level", 3, getInt(canvas(), "_suggestedLevel"));
		// Twelve presses pass either end of 1..10, proving the level stays within it.
		repeat(LEFT, 12);
		assertEquals(1, getInt(canvas(), "_chosenLevel"));
		repeat(RIGHT, 12);
		assertEquals(10, getInt(canvas(), "_chosenLevel"));
		// From 10, 10 - level presses leave the chosen level.
		repeat(LEFT, 10 - level);
		keys(FIRE);
		assertStep(17);
		keys(FIRE);
		assertStep(14);
		assertEquals(level, game().level);
		return game();
	}

	/** Moves the cursor of a 5 by 4 board, read from the named fields, onto the cell. */
	public static void moveTo(int cell, String xField, String yField) throws Exception
	{
		// Only RIGHT and DOWN are pressed; wrap-around reaches every cell. Cell 13 is column 3,
		// row 2.
		while (getInt(game(), xField) != cell % 5)
			keys(RIGHT);
		while (getInt(game(), yField) != cell / 5)
			keys(DOWN);
	}

	/** Moves onto the cell and selects it. */
	public static void select(int cell, String xField, String yField) throws Exception
	{
		moveTo(cell, xField, yField);
		keys(FIRE);
	}
}
