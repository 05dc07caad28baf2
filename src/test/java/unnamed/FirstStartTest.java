package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FirstStartTest
{
	@Test
	public void walksFromTheSplashToTheMainMenu() throws Exception
	{
		Emulator.firstStart();
		assertEquals(0, Emulator.pref().currentProfile);
		assertEquals(1, Emulator.pref().profileFields[0][0]);
		assertFalse(Emulator.pref().askLanguage);
		assertEquals("ENGLISH", GameFont.languageNames[Emulator.pref().language]);
		assertEquals("PLAY", Emulator.canvas().midlet.font.lines[7]);
	}
}
