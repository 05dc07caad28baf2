/*
 * Plays the letter search game through the emulator to check its in-game menu and what a finished
 * game records for the player. Each test starts at the main menu through the Before method, and
 * play starts game 3 at level 1. The helpers find target cards by reading the game's card and
 * target fields, then select them with the cursor. Results are checked in the preferences right
 * after play and again after a restart.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Before;
import org.junit.Test;

/** What surrounds a game: its in-game menu, and the results it leaves with the player. */
public class PlayTest
{
	@Before
	public void startAtTheMainMenu() throws Exception
	{
		firstStart();
	}

	/**
	 * Returns the index of the first card equal to the target letter; one must exist, or the scan
	 * runs past the array.
	 */
	private static int firstTarget(GameScreen letterSearch) throws Exception
	{
		int[] cards = (int[]) get(letterSearch, "cardValues");
		int i = 0;
		while (cards[i] != getInt(letterSearch, "targetLetter"))
			i++;
		return i;
	}

	@Test
	public void gameMenuPausesContinuesHelpsRestartsAndQuits() throws Exception
	{
		GameScreen game = play(3, 1);
		tick(1000);
		assertEquals(1000, clock());
		keys(SOFT_LEFT);
		assertTrue(canvas().paused);
		// While paused, ticks leave the game clock alone: 100000 ms later it still reads 1000, and
		// only the 500 ms after continuing count.
		tick(100000);
		assertEquals(1000, clock());
		assertStep(14);
		keys(FIRE);
		assertFalse(canvas().paused);
		tick(500);
		assertEquals(1500, clock());

		keys(SOFT_LEFT, DOWN, DOWN, FIRE);
		assertStep(24);
		keys(SOFT_LEFT);
		assertStep(14);
		keys(SOFT_LEFT);
		assertFalse(canvas().paused);

		// Finding one target first makes the restart visible: afterwards found and the clock are
		// back at 0 and play resumes unpaused.
		select(firstTarget(game), "cursorX", "cursorY");
		assertEquals(1, getInt(game, "found"));
		keys(SOFT_LEFT, DOWN, DOWN, DOWN, FIRE, FIRE);
		assertStep(14);
		assertFalse(canvas().paused);
		assertEquals(0, getInt(game, "found"));
		assertEquals(0, clock());

		// "No" closes the confirmation, "yes" leaves for the game list.
		keys(SOFT_LEFT, UP, FIRE, DOWN, FIRE);
		assertStep(14);
		assertTrue(canvas().paused);
		keys(FIRE, FIRE);
		assertStep(23);
	}

	private static int playLetterSearch() throws Exception
	{
		GameScreen game = game();
		int[] cards = (int[]) get(game, "cardValues");
		// Selecting all matching cards among the first 20 finishes the game at step 27, and the
		// score is read once it has ended.
		for (int i = 0; i < 20; i++)
			if (cards[i] == getInt(game, "targetLetter"))
				select(i, "cursorX", "cursorY");
		assertStep(27);
		return game.getScore();
	}

	@Test
	public void resultsGoToThePlayerAndOutliveARestart() throws Exception
	{
		play(3, 1);
		int first = playLetterSearch();
		keys(SOFT_RIGHT);
		int second = playLetterSearch();
		Preferences pref = pref();
		// History is newest first, so the second result leads; the mean of two results rounds
		// down, so 70001 and 70000 give 70000.
		int[] history = {second, first, 0, 0, 0, 0, 0, 0, 0, 0};
		// Letter search trains attention, language and vision: views 2, 4 and 5.
		int[] counts = {2, 0, 2, 0, 2, 2};
		for (int view = 0; view < 6; view++)
		{
			assertEquals(counts[view], pref.historyCounts[0][view]);
			assertEquals(counts[view] == 0 ? 0 : (first + second) / 2, pref.profileScores[0][view]);
		}
		assertArrayEquals(history, pref.scoreHistory[0][4]);
		// Only the fourth entry drops to 0 once letter search has been played.
		assertArrayEquals(new int[]{10, 10, 10, 0, 10}, pref.unplayed[0]);

		// The soft keys back out to the quit confirmation; after the restart the same profile is
		// chosen and its stored results are checked again.
		keys(SOFT_LEFT, SOFT_LEFT, SOFT_LEFT, FIRE);
		restart();
		keys(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, FIRE, FIRE);
		assertStep(6);
		pref = pref();
		assertArrayEquals(history, pref.scoreHistory[0][0]);
		assertEquals(2, pref.historyCounts[0][5]);
		assertEquals((first + second) / 2, pref.profileScores[0][2]);
		assertArrayEquals(new int[]{10, 10, 10, 0, 10}, pref.unplayed[0]);
	}
}
