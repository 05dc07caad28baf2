/*
 * Plays each game from a fresh first start, which @Before leaves at the main menu. Emulator.play
 * opens the game at the given list index and level. Each test then presses keys and moves the
 * clock with tick, reading private fields by reflection to find the right answers. The checks
 * cover the step the canvas ends on, the screen id of each phase and the stored results.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The five games, each played from the game list to its result screen through its own keys. */
public class GamesTest
{
	@Before
	public void startAtTheMainMenu() throws Exception
	{
		firstStart();
	}

	/**
	 * A flawless round: step 27 is the result screen, with exactitude 100 and a rating of 149 to
	 * 151.
	 */
	private static void assertPerfectResult(GameScreen game) throws Exception
	{
		assertStep(27);
		assertEquals(100, game.results[0]);
		assertEquals(100, game.getRawExactitude());
		assertTrue("rating " + game.getRating(), game.getRating() >= 149 && game.getRating() <= 151);
	}

	/**
	 * A round with a mistake rates between 90 and 104, and the rating also indexes a text line.
	 */
	private static void assertRated(GameScreen game) throws Exception
	{
		assertStep(27);
		assertTrue("rating " + game.getRating(), game.getRating() >= 90 && game.getRating() <= 104);
		assertTrue(line(game.getRating()).length() > 0);
	}

	/** Answers the MemoryGame's yes/no question for every entry, all right. */
	private static void answerAll(GameScreen game) throws Exception
	{
		while (getInt(game, "state") == 1)
		{
			int entry = ((int[]) get(game, "sequence"))[getInt(game, "cursor")];
			// Entries below 20 want flipped at 1 and the others at 0; RIGHT is pressed first when
			// the value differs.
			if (getInt(game, "flipped") != (entry < 20 ? 1 : 0))
				keys(RIGHT);
			keys(FIRE);
		}
	}

	@Test
	public void symbolsAndPlaces() throws Exception
	{
		GameScreen game = play(0, 1);
		assertEquals(59, game.screenId);
		// Four ticks of 5000 ms take the game from its first phase into state 1.
		tick(5000);
		tick(5000);
		tick(5000);
		tick(5000);
		assertEquals(1, getInt(game, "state"));
		assertEquals(60, game.screenId);
		answerAll(game);
		assertEquals(61, game.screenId);
		int[] shown = (int[]) get(game, "selected");
		for (int i = 0; i < 4; i++)
			select(shown[i], "col", "row");
		keys(SOFT_RIGHT);
		assertEquals(62, game.screenId);
		for (int i = 0; i < 4; i++)
		{
			int[][] candidates = (int[][]) get(game, "candidates");
			select(candidates[getInt(game, "candidateCursor")][0], "col", "row");
		}
		keys(SOFT_RIGHT);
		assertPerfectResult(game);
		assertEquals(100, game.results[2]);
		assertEquals(100, game.results[4]);
	}

	@Test
	public void symbolsAndPlacesCountsNoUnshownCellAndNoUnplacedPair() throws Exception
	{
		GameScreen game = play(0, 1);
		// Deals again until cell 0 is not among the four shown cells.
		while (GameCanvas.contains(0, (int[]) get(game, "selected"), 4))
			game.setLevel(1);
		tick(20000);
		tick(20000);
		tick(20000);
		tick(20000);
		answerAll(game);
		select(0, "col", "row");
		// The marking state times out into the placing state, which shows its own instruction;
		// the marking time counts in full.
		tick(35000);
		assertEquals(3, getInt(game, "state"));
		assertEquals(62, game.screenId);
		assertEquals(35000, game.results[3]);
		select(0, "col", "row");
		assertEquals(0, getInt(game, "pairCount"));
		tick(35000);
		assertStep(27);
		assertEquals(100, game.results[0]);
		assertEquals(0, game.results[2]);
		assertEquals(0, game.results[4]);
	}

	@Test
	public void symbolPairs() throws Exception
	{
		GameScreen game = play(1, 1);
		assertEquals(63, game.screenId);
		int[] cards = (int[]) get(game, "cardValues");
		// Cell 0 and the first cell with a different symbol make a sure wrong pair.
		int first = 0;
		int other = 1;
		while (cards[other] == cards[first])
			other++;
		select(first, "cursorX", "cursorY");
		select(other, "cursorX", "cursorY");
		int[] states = (int[]) get(game, "cardStates");
		assertEquals(2, states[first]);
		// Nothing turns up while a wrong pair shows.
		select(12, "cursorX", "cursorY");
		assertEquals(0, states[12]);
		// Ten ticks match mismatchDuration, after which both cells are hidden again.
		for (int i = 0; i < 10; i++)
			tick(100);
		assertEquals(0, states[first]);
		// Every equal pair is selected once; all cells are hidden at this point, so all ten pairs
		// count.
		for (int a = 0; a < 20; a++)
			for (int b = a + 1; b < 20; b++)
				if (cards[a] == cards[b])
				{
					select(a, "cursorX", "cursorY");
					select(b, "cursorX", "cursorY");
				}
		assertRated(game);
		// One wrong pair among ten right ones gives 1000 / 11 = 90. The time is the ten ticks of
		// 100 ms.
		assertEquals(100 * 10 / 11, game.results[0]);
		assertEquals(1000, game.results[1]);

		// A replay deals a new board from zero results, and the time limit ends it too.
		int[] dealt = (int[]) cards.clone();
		// cards is the game's own array, so after the replay it holds the new deal to compare with
		// the copy.
		keys(SOFT_RIGHT);
		assertStep(14);
		assertEquals(0, game.results[0]);
		assertFalse(Arrays.equals(dealt, cards));
		assertEquals(0, states[first]);
		// 120 s is the level 1 limit, so this one tick ends the round with nothing found.
		tick(120000);
		assertStep(27);
		assertEquals(0, game.results[0]);
		assertEquals(120000, game.results[1]);
	}

	/** Selects the five pairs of the board, then lets the wipe run out. */
	private static void clearBoard(GameScreen game) throws Exception
	{
		int[] cards = (int[]) get(game, "cardValues");
		int target = getInt(game, "targetSum");
		for (int a = 0; a < 20; a++)
			for (int b = a + 1; b < 20; b++)
				if (cards[a] + cards[b] == target)
				{
					select(a, "cursorX", "cursorY");
					select(b, "cursorX", "cursorY");
				}
		for (int i = 0; i < 20; i++)
			tick(100);
	}

	@Test
	public void numberPairsAndItsReplayFromZero() throws Exception
	{
		GameScreen game = play(2, 1);
		assertEquals(64, game.screenId);
		for (int round = 0; round < 3; round++)
			clearBoard(game);
		assertPerfectResult(game);
		assertEquals(2000, game.getGameTime());
		keys(SOFT_RIGHT);
		assertStep(14);
		assertEquals(0, game.results[0]);
		assertEquals(0, game.results[1]);
		for (int round = 0; round < 3; round++)
			clearBoard(game);
		assertPerfectResult(game);
	}

	@Test
	public void letterSearch() throws Exception
	{
		GameScreen game = play(3, 1);
		assertEquals(66, game.screenId);
		int[] cards = (int[]) get(game, "cardValues");
		int target = getInt(game, "targetLetter");
		int wrong = 0;
		// Finds a cell without the target, to be marked wrong first.
		while (cards[wrong] == target)
			wrong++;
		select(wrong, "cursorX", "cursorY");
		for (int i = 0; i < 20; i++)
			if (cards[i] == target)
				select(i, "cursorX", "cursorY");
		assertRated(game);
		// Three targets at level 1 and one wrong mark give 300 / 4 = 75.
		assertEquals(75, game.results[0]);

		keys(SOFT_RIGHT);
		assertStep(14);
		// 60 s is the level 1 limit.
		tick(60000);
		assertStep(27);
		assertEquals(0, game.results[0]);
		assertEquals(60000, game.results[1]);
	}

	@Test
	public void mosaicPieces() throws Exception
	{
		GameScreen game = play(4, 1);
		assertEquals(67, game.screenId);
		for (int answered = 0; step() == 14; answered++)
		{
			// The last step left times out once and comes back.
			if (answered == 10)
				tick(5000);
			tick(400);
			int piece = ((int[]) get(game, "sequence"))[getInt(game, "currentStep")];
			// Key 48 + piece is the digit key of that piece, with 48 being 0.
			keys(piece > 0 ? 48 + piece : 48);
		}
		assertPerfectResult(game);
		// Eleven answers, each after 400 ms, plus the one 5000 ms time-out: 4400 + 5000 = 9400.
		assertEquals(11 * 400 + 5000, game.getGameTime());
	}
}
