package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules the games and screens rest on. */
public class RulesTest
{
	private GameScreen game;

	@Before
	public void startWithAPlayer() throws Exception
	{
		firstStart();
		// age 30, first sex, middle setting: every factor 100 %
		pref().profileFields[0] = new int[]{1, 10101, 30, 0, 1};
		game = new PairSumGame(canvas());
		game.level = 1;
	}

	private void result(int exactitude, int totalTime)
	{
		game.results[0] = exactitude;
		game.results[1] = totalTime;
	}

	@Test
	public void scoreAndRatingFollowTheWorkedExamples() throws Exception
	{
		// level 1: exactitude target 90000 scale 8000, time target 52000 scale 5200
		result(100, 3 * 41600);
		assertEquals(75000, game.getExactitudeScore());
		assertEquals(90000, game.getTimeScore());
		// Exactitude weighs 30 % and time 70 %: 22500 + 63000 = 85500.
		assertEquals(85500, game.getScore());
		assertEquals(151, game.getRating());

		result(99, 3 * 41600);
		// 99 % is 99000: 50000 + 20 * 1125 = 72500.
		assertEquals(72500, game.getExactitudeScore());
		assertEquals(101, game.getRating());

		result(0, 3 * 60000);
		assertEquals(0, game.getScore());
		// A zero score rates 90, the lowest rating assertRated accepts.
		assertEquals(90, game.getRating());

		// age under 16, first sex, first setting: 95 * 100 * 98 / 1000 = 931, so 90000 becomes 83790
		pref().profileFields[0] = new int[]{1, 10101, 10, 0, 0};
		result(100, 3 * 41600);
		assertEquals(50000 + 20 * (1000 * (100000 - 83790) / 7600), game.getExactitudeScore());
	}

	@Test
	public void aFasterGameNeverScoresLower() throws Exception
	{
		// number pairs, level 1, first speed setting: 70 % at 17 s a board against 17.5 s
		pref().profileFields[0][4] = 0;
		result(70, 3 * 17000);
		int faster = game.getScore();
		result(70, 3 * 17500);
		assertTrue(faster > game.getScore());

		// symbol pairs, level 3, age 35: all ten pairs in 40 s against the 107 s limit
		pref().profileFields[0][2] = 35;
		game = new MenuScreen(canvas());
		game.level = 3;
		result(100, 40000);
		faster = game.getScore();
		result(100, 107000);
		// Here the total time is set against the limit, not a time per board.
		assertTrue(faster > game.getScore());
		// no pair found scores 0, as in the other games
		result(0, 107000);
		assertEquals(0, game.getScore());
	}

	@Test
	public void historyKeepsTheLastTenResultsAndTheirMean() throws Exception
	{
		// Eleven saves push the first one out of the ten kept.
		int[] scores = new int[11];
		for (int k = 0; k < 11; k++)
		{
			result(90 + k, 3 * 41600);
			scores[k] = game.getScore();
			pref().saveResult(game);
		}
		int[] expected = new int[10];
		int sum = 0;
		for (int i = 0; i < 10; i++)
		{
			// Newest first: scores[10] down to scores[1].
			expected[i] = scores[10 - i];
			sum += expected[i];
		}
		assertArrayEquals(expected, pref().scoreHistory[0][0]);
		assertEquals(10, pref().historyCounts[0][0]);
		// The mean uses integer division.
		assertEquals(sum / 10, pref().profileScores[0][0]);
		// Number pairs does not train vision (view 5).
		assertEquals(0, pref().historyCounts[0][5]);
		// Playing clears the game's unplayed count; number pairs is game 2.
		assertEquals(0, pref().unplayed[0][2]);
	}

	private static boolean drawsLine(int width, int line, String text)
	{
		// A new mutable image is all white in MIDP, so any other pixel was drawn.
		Image image = Image.createImage(100, 20);
		Graphics g = image.getGraphics();
		// Draws only the given line of the wrapped text.
		canvas().midlet.font.drawWrapped(g, 0, 0, width, line, line, text);
		int[] pixels = new int[100 * 20];
		image.getRGB(pixels, 0, 100, 0, 0, 100, 20);
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xffffff) != 0xffffff)
				return true;
		return false;
	}

	@Test
	public void lineCountAgreesWithTheLinesDrawn() throws Exception
	{
		// "AA AA" is exactly 26 pixels wide up to its last glyph: it fits one line of 26.
		assertEquals(1, GameFont.countLines(26, "AA AA"));
		assertTrue(drawsLine(26, 1, "AA AA"));
		assertFalse(drawsLine(26, 2, "AA AA"));
		assertEquals(2, GameFont.countLines(25, "AA AA"));
		assertTrue(drawsLine(25, 2, "AA AA"));
		// An empty text takes no line.
		assertEquals(0, GameFont.countLines(26, ""));
	}
}
