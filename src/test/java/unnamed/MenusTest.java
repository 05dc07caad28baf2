/*
 * Drives the emulated midlet by key presses through the main menu, the player menu and the help,
 * score and quit screens. After each move it checks the screen step and reads canvas fields and
 * preferences by name to confirm what changed. Each test begins with firstStart, so every key
 * sequence counts rows from the same starting menu position. restart relaunches the midlet,
 * proving that settings written before quitting are read back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import hpn.HappyNeuron;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The main menu, the player menu and the screens they lead to. */
public class MenusTest
{
	@Test
	public void languageFromThePlayerMenu() throws Exception
	{
		firstStart();
		repeat(DOWN, 2);
		keys(FIRE);
		assertStep(10);
		keys(DOWN, FIRE);
		assertStep(4);
		keys(DOWN, FIRE);
		assertStep(10);
		assertEquals(1, pref().language);
		assertEquals("JOUER", line(7));

		// The French change-player question takes two lines at the width it is drawn at, and its
		// box holds both.
		keys(UP, FIRE);
		assertStep(26);
		// The question's text starts below the menu top, the title bar and the padding. The pixel
		// at x 0 on the last row of the second text line must still be the box colour, so a box
		// sized for one line fails here.
		int top = getInt(canvas(), "_menuTopY") + getInt(canvas(), "_titleBarY") + getInt(canvas(), "_padding");
		assertEquals(2, GameFont.countLines(canvas().getWidth() - 2 * getInt(canvas(), "_textMargin"), line(106)));
		assertEquals(canvas().boxColor, pixels(0, top + 2 * GameFont.lineHeight - 1, 1)[0]);
	}

	@Test
	public void soundFromThePlayerMenuAndTheGameMenu() throws Exception
	{
		firstStart();
		assertFalse(pref().soundOn);
		repeat(DOWN, 2);
		keys(FIRE, UP, FIRE);
		assertStep(5);
		// UP switches sound on at once, before FIRE confirms; the second pass with DOWN switches
		// it off again.
		keys(UP);
		assertTrue(pref().soundOn);
		keys(FIRE);
		assertStep(10);
		keys(FIRE, DOWN, FIRE);
		assertFalse(pref().soundOn);
		assertStep(10);

		// After starting game 3 at level 1, the in-game menu's sound row flips the same
		// preference, so both menus share one setting.
		keys(SOFT_LEFT);
		repeat(DOWN, 4);
		play(3, 1);
		keys(SOFT_LEFT, DOWN, FIRE);
		assertTrue(pref().soundOn);
		keys(FIRE);
		assertFalse(pref().soundOn);
	}

	@Test
	public void playerSettingsAndPlayerList() throws Exception
	{
		firstStart();
		repeat(DOWN, 2);
		keys(FIRE, FIRE);
		assertStep(26);
		keys(FIRE);
		assertStep(30);
		keys(DOWN, FIRE);
		assertStep(31);
		assertEquals(1, pref().currentProfile);
		// Fields of the new profile 1: index 1 packs the three letters two decimal digits each,
		// 10101 standing for AAA.
		int[] player = pref().profileFields[1];
		assertEquals(1, player[0]);
		// The name: letters wrap within A..Z, and the cursor moves along the three letters.
		keys(FIRE, DOWN);
		// DOWN on the first letter wraps A (1) to Z (26) in the leading pair, so 10101 becomes
		// 260101; UP wraps back.
		assertEquals(260101, player[1]);
		keys(UP);
		assertEquals(10101, player[1]);
		keys(RIGHT, UP, UP);
		assertEquals(10301, player[1]);
		assertEquals("ACA", pref().profileName(1));
		keys(FIRE, DOWN);
		// Eighty presses right stop at 99 and 120 presses left stop at 1, so this field is clamped
		// to 1..99 instead of wrapping.
		repeat(RIGHT, 80);
		assertEquals(99, player[2]);
		repeat(LEFT, 120);
		assertEquals(1, player[2]);
		keys(DOWN, RIGHT);
		assertEquals(1, player[3]);
		keys(LEFT);
		assertEquals(0, player[3]);
		keys(DOWN, LEFT);
		// One LEFT gives 2 here, and one RIGHT then gives 0.
		assertEquals(2, player[4]);
		keys(RIGHT);
		assertEquals(0, player[4]);
		keys(SOFT_RIGHT);
		assertStep(6);

		// An existing player is chosen from the list without the settings screen.
		keys(FIRE, FIRE, FIRE, UP, FIRE);
		assertStep(6);
		assertEquals(0, pref().currentProfile);
	}

	/** Up stops at the first line, down at the last; the three help screens share these fields. */
	private static void assertHelpScrollStops() throws Exception
	{
		// With count 12 and visible 5, bottom settles at 12 and top at 8. With count 3, Math.max
		// keeps bottom at 5 and top at 1, so a short text never scrolls. Three extra presses each
		// way prove the stops hold past the ends.
		int count = getInt(canvas(), "_helpLineCount");
		int visible = getInt(canvas(), "_helpVisibleLines");
		repeat(UP, 3);
		assertEquals(1, getInt(canvas(), "_helpTopLine"));
		repeat(DOWN, count + 3);
		assertEquals(Math.max(count, visible), getInt(canvas(), "_helpBottomLine"));
		assertEquals(Math.max(count, visible) - visible + 1, getInt(canvas(), "_helpTopLine"));
		repeat(UP, count + 3);
		assertEquals(1, getInt(canvas(), "_helpTopLine"));
	}

	@Test
	public void helpAndAboutScrollWithinTheirText() throws Exception
	{
		firstStart();
		repeat(DOWN, 3);
		keys(FIRE);
		assertStep(9);
		// The first help text must be longer than the screen, or the scroll checks would pass
		// without any scrolling.
		assertTrue(getInt(canvas(), "_helpLineCount") > getInt(canvas(), "_helpVisibleLines"));
		assertHelpScrollStops();
		keys(SOFT_RIGHT);
		assertStep(24);
		assertHelpScrollStops();
		keys(SOFT_LEFT, DOWN, FIRE);
		assertStep(8);
		assertHelpScrollStops();
		keys(SOFT_LEFT);
		assertStep(6);
	}

	@Test
	public void quitAsksAndSavesBeforeTheMidletEnds() throws Exception
	{
		firstStart();
		// Without the extra row, the sixth row quits.
		repeat(UP, 1);
		keys(FIRE);
		assertStep(7);
		keys(DOWN, FIRE);
		assertStep(6);
		// Changed in memory only; reading 44 after the restart proves that quitting through the
		// confirmation saves preferences.
		pref().profileFields[0][2] = 44;
		keys(SOFT_LEFT);
		assertStep(7);
		keys(UP, FIRE);
		// A null instance shows the midlet has ended.
		assertNull(HappyNeuron.instance);

		restart();
		keys(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		assertStep(5);
		keys(FIRE);
		assertStep(30);
		assertEquals(44, pref().profileFields[0][2]);
		assertEquals("AAA", pref().profileName(0));
	}

	@Test
	public void extraRowOfTheJadOpensItsUrl() throws Exception
	{
		final List messages = new ArrayList();
		Message.addListener(new MessageListener()
		{
			public void showMessage(int level, String title, String text, Throwable throwable)
			{
				messages.add(text);
			}
		});
		firstStart("--propertiesjad", "example.jad");
		// Loading this jad adds a seventh menu label; five rows down then reaches the extra row.
		assertEquals(7, ((int[]) get(canvas(), "_menuLabelIds")).length);
		repeat(DOWN, 5);
		keys(FIRE);
		assertStep(6);
		// The URL request reaches the listener as an emulator message, possibly after the key
		// handling returns. Polling 100 times at 20 ms waits about two seconds, and the assertion
		// prints whatever messages did arrive.
		for (int i = 0; i < 100 && messages.isEmpty(); i++)
			Thread.sleep(20);
		assertTrue(messages.toString(), messages.contains("MIDlet requests that the device handle the following URL: http://localhost:8080/more"));
	}

	@Test
	public void scoreScreenTurnsItsSixViews() throws Exception
	{
		firstStart();
		Preferences pref = pref();
		// Seeded results for profile 0; index 5 of the scores holds 15050, which the score view
		// shows as 15.05 PTS.
		pref.scoreHistory[0][0] = new int[]{60000, 40000, 0, 0, 0, 0, 0, 0, 0, 0};
		pref.scoreHistory[0][1] = new int[]{30000, 30000, 0, 0, 0, 0, 0, 0, 0, 0};
		pref.scoreHistory[0][5] = new int[]{10000, 20000, 0, 0, 0, 0, 0, 0, 0, 0};
		pref.profileScores[0] = new int[]{50000, 30000, 0, 0, 0, 15050};
		keys(DOWN, FIRE);
		assertStep(28);
		assertView(0, 0, 114);
		keys(RIGHT);
		assertView(1, 1, 113);
		// From view 1, two LEFT presses go to view 0 and then wrap to view 5, the last of six;
		// RIGHT from 5 wraps back to 0.
		keys(LEFT, LEFT);
		assertView(5, 2, 112);
		// The score shows with two decimals, "15.05 PTS": the text spans its width less the gap
		// after the last letter.
		int margin = getInt(canvas(), "_margin");
		int width = getInt(canvas(), "_scoreBoxWidth");
		// The sampled row lies 4 pixels below the medium image at index 11, under the title line,
		// both borders and three margins.
		int y = getInt(canvas(), "_titleBarY") + GameFont.lineHeight + 2 * getInt(canvas(), "_boxBorder") + 3 * margin
				+ ((Image[]) get(canvas(), "_mediumImges"))[11].getHeight() + 4;
		int[] row = pixels(margin + 1, y, width - 2);
		int first = 0;
		int last = row.length - 1;
		// Skipping box-coloured pixels from both ends finds the first and last drawn pixel of the
		// score text.
		while (row[first] == canvas().boxColor)
			first++;
		while (row[last] == canvas().boxColor)
			last--;
		assertEquals(GameFont.textWidth("15.05 PTS") - GameFont.charGap, last - first + 1);
		keys(RIGHT);
		assertView(0, 0, 114);
		keys(SOFT_LEFT);
		assertStep(6);
	}

	/**
	 * Checks the view shown, the arrow frame drawn for it, and the grading profileGrading gives
	 * profile 0's stored score in that view.
	 */
	private static void assertView(int view, int arrowFrame, int grading) throws Exception
	{
		assertEquals(view, getInt(canvas(), "_profileView"));
		assertEquals(arrowFrame, getInt(canvas(), "_arrowFrame"));
		assertEquals(grading, pref().profileGrading(0, pref().profileScores[0][view], view));
	}
}
