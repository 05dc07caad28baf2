/*
 * Checks the state that a first start leaves behind: language 0 with no question left, player 0 in
 * use and named AAA, player 1 unnamed, and six labels in the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FirstStartTest
{
	@Test
	public void walksFromTheSplashThroughTheSetUpToTheMainMenu() throws Exception
	{
		Emulator.firstStart();
		Preferences pref = Emulator.pref();
		assertFalse(pref.askLanguage);
		assertEquals(0, pref.language);
		assertEquals("PLAY", Emulator.line(7));
		assertEquals(0, pref.currentProfile);
		assertEquals(1, pref.profileFields[0][0]);
		assertEquals("AAA", pref.profileName(0));
		assertEquals(Emulator.line(69), pref.profileName(1));
		assertEquals(6, ((int[]) Emulator.get(Emulator.canvas(), "_menuLabelIds")).length);
	}
}
