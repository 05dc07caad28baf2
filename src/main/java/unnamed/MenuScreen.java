/*
 * Runs the symbol pairs game on a 5 by 4 board. setLevel deals ten random symbols twice and clears
 * every counter. onKeyPressed moves the cursor and turns cells up two at a time. tick keeps a
 * wrong pair on show for a few ticks and ends the round at the level's time limit. paint draws
 * each cell from cardStates and cardValues. finish stores the score percentage and the time used
 * in milliseconds in results, then hands over to the canvas's result screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Game 1, symbol pairs: 20 hidden cells hold 10 symbols twice; two cells turned up with equal
 * symbols stay up as found.
 */
public final class MenuScreen extends GameScreen
{
	/**
	 * Right pairs so far; the round ends when this reaches 10, which uses up all 20 cells.
	 */
	private int pairsFound;
	/**
	 * Each wrong pair adds one to the divisor of the score in finish.
	 */
	private int wrongPairs;

	/**
	 * Symbol of each cell, 1..25, indexed by x + y * columns; cardStates keeps each cell's state
	 * in the same order.
	 */
	private int[] cardValues = new int[20];
	private int[] cardStates = new int[20];
	private int columns;
	private int rows;
	private int cursorX;
	private int cursorY;
	/**
	 * Cell indices of the pair being turned up; only the first selectedCount entries belong to the
	 * current pair.
	 */
	private int[] selectedCards = new int[]{0,0};
	private int selectedCount;
	/**
	 * While set, a wrong pair is on show and onKeyPressed turns no cell up; mismatchTimer counts
	 * how many ticks it has shown.
	 */
	private boolean mismatchPending;
	private int mismatchTimer;
	private int mismatchDuration;

	public MenuScreen(GameCanvas gameCanvas)
	{
		super(gameCanvas);
		this.columns = 5;
		this.rows = 4;
		// Counted in calls to tick, not in milliseconds.
		this.mismatchDuration = 10;
		super.gameIndex = 1;
		super.screenId = 63;
		// Per level 1 to 10: the time limit in seconds.
		super.levelConfig = new int[][]{{120, 113, 107, 100, 93, 87, 80, 73, 67, 60}};
		super.resultLabels = (new int[]{84, 82});
		super.results = (new int[]{0, 0});
		super.resultUnits = (new String[]{"%", "s"});
		super.ratingTargets = (new int[]{55000, 55000, 54000, 54000, 53000, 53000, 52000, 52000, 51000, 50000});
		super.ratingScales = (new int[]{19500, 19500, 19500, 19500, 19500, 19500, 19500, 19500, 19500, 19500});
		super.timeTargets = (new int[]{72000, 67800, 64200, 60000, 55800, 52200, 48000, 43800, 40200, 36000});
		super.timeScales = (new int[]{24000, 22600, 21400, 20000, 18600, 17400, 16000, 14600, 13400, 12000});
		// Four rows; Preferences.toFactorIndex picks the row from the player's age, so age 30
		// gives row 1.
		super.ageFactors = (new int[][]{{95, 95, 95, 95}, {100, 100, 100, 100}, {100, 100, 105, 105}, {100, 100, 110, 110}});
		super.sexFactors = (new int[][]{{100, 100, 100, 100}, {100, 100, 98, 98}});
		super.studiesFactors = (new int[][]{{98, 100, 100, 100}, {100, 100, 100, 100}, {105, 100, 98, 100}});
	}

	final public void tick(long l)
	{
		super.tick(l);

		if (mismatchPending)
		{
			mismatchTimer = mismatchTimer + 1;
			// A wrong pair stays shown for mismatchDuration ticks, then both cells turn back.
			if (mismatchTimer == mismatchDuration)
			{
				mismatchPending = false;
				mismatchTimer = 0;
				cardStates[selectedCards[0]] = 0;
				cardStates[selectedCards[1]] = 0;
			}
		}

		// At level 1 the limit is 120 * 1000 = 120000 ms of round clock.
		if (super.lastTime - super.startTime >= levelConfig[0][super.level - 1] * 1000)
			finish();
	}

	private void finish()
	{
		// Integer percentage: 10 pairs with 1 wrong pair gives 1000 / 11 = 90, and 10 pairs with
		// no wrong pair gives 100. A time-out with no pairs gives 0.
		results[0] = 100 * pairsFound / (10 + wrongPairs);
		// Time used in ms, capped at the limit so that a late tick never reports more than the
		// limit.
		results[1] = Math.min((int) (super.lastTime - super.startTime), levelConfig[0][super.level - 1] * 1000);
		canvas.showResult();
	}

	final public void paint(Graphics g)
	{
		drawProgressBar(g, levelConfig[0][super.level - 1] * 1000, (int) (super.lastTime - super.startTime), super.canvas.alertColors[0]);
		for (int i1 = 0; i1 < columns; i1++)
		{
			for (int j1 = 0; j1 < rows; j1++)
			{
				// Set again for every cell because drawSymbol narrows the clip to one tile. The
				// 2-pixel margin leaves room for the cursor frame, which is drawn one pixel up and
				// left.
				g.setClip(super.originX - 2, super.originY - 2, getBoardWidth() + 4, getBoardHeight() + 4);
				// Cells are spaced by the size of the cursor frame, poolImages[1]. Anchor 20 is
				// TOP | LEFT.
				g.drawImage(super.canvas.poolImages[0], super.originX + i1 * super.canvas.poolImages[1].getWidth(), super.originY + j1 * super.canvas.poolImages[1].getHeight(), 20);
				if (i1 == cursorX && j1 == cursorY)
					g.drawImage(super.canvas.poolImages[1], (super.originX + i1 * super.canvas.poolImages[1].getWidth()) - 1, (super.originY + j1 * super.canvas.poolImages[1].getHeight()) - 1, 20);

				// State 0 is hidden, 1 found, 2 wrong, 3 turned up.
				switch (cardStates[i1 + j1 * columns])
				{
				case 0:
					// A hidden cell shows only its background, with no fill and no symbol.
					continue;
				case 1:
					g.setColor(super.canvas.textColor);
					break;
				case 2:
					g.setColor(super.canvas.pinkColor);
					break;
				case 3:
					g.setColor(super.canvas.midlet.couleurCurseur);
					break;
				}
				g.fillRect(super.originX + i1 * super.canvas.poolImages[1].getWidth() + 1, super.originY + j1 * super.canvas.poolImages[1].getHeight() + 1, super.canvas.poolImages[0].getWidth() - 2, super.canvas.poolImages[0].getHeight() - 2);
				drawSymbol(g, cardValues[i1 + j1 * columns], super.originX + i1 * super.canvas.poolImages[1].getWidth(), super.originY + j1 * super.canvas.poolImages[1].getHeight());
			}
		}
	}

	/**
	 * poolImages[2] is a 5 by 5 sheet of symbols; symbol v in 1..25 is tile column (v-1)%5 and
	 * row (v-1)/5.
	 */
	private void drawSymbol(Graphics g, int value, int x, int y)
	{
		// Example: value 7 lies at column 1, row 1, so the sheet is shifted one tile left and one
		// tile up under a clip one tile in size.
		g.setClip(x, y, super.canvas.poolImages[2].getWidth() / 5, super.canvas.poolImages[2].getHeight() / 5);
		g.drawImage(super.canvas.poolImages[2], x - (value - 1) % 5 * (super.canvas.poolImages[2].getWidth() / 5), y - (value - 1) / 5 * (super.canvas.poolImages[2].getHeight() / 5), 20);
	}

	final public void setLevel(int i)
	{
		super.setLevel(i);
		cursorX = 0;
		cursorY = 0;
		// Ten distinct symbols out of the 25, each dealt twice.
		int[] symbols = new int[25];
		for (int k = 0; k < symbols.length; k++)
			symbols[k] = k + 1;
		GameCanvas.shuffle(3, symbols);
		// Cell k gets symbols[k / 2], so cells 0 and 1 share the first shuffled symbol and cells
		// 18 and 19 the tenth. The second shuffle then scatters the pairs.
		for (int k = 0; k < cardValues.length; k++)
		{
			cardValues[k] = symbols[k / 2];
			cardStates[k] = 0;
		}
		GameCanvas.shuffle(3, cardValues);
		selectedCount = 0;
		mismatchPending = false;
		mismatchTimer = 0;
		pairsFound = 0;
		wrongPairs = 0;
	}

	final public void onKeyPressed(int i)
	{
		//Ignore les touches programmables
		if (i == -6 || i == -7)
			return;
		// Key 5 or FIRE turns a hidden cell up; 6/RIGHT, 4/LEFT, 2/UP and 8/DOWN move the cursor
		// with wrap-around.
		if (i == 53 || canvas.gameAction == 8)
		{
			// Found, wrong and turned-up cells ignore the key, so a pair can never hold the same
			// cell twice.
			if (mismatchPending || cardStates[cursorX + cursorY * columns] != 0)
				return;
			cardStates[cursorX + cursorY * columns] = 3;
			selectedCards[selectedCount] = cursorX + cursorY * columns;
			selectedCount++;
			// The second cell decides the pair; selectedCount drops back to 0 either way.
			if (selectedCount == 2)
			{
				selectedCount = 0;
				if (cardValues[selectedCards[0]] == cardValues[selectedCards[1]])
				{
					cardStates[selectedCards[0]] = 1;
					cardStates[selectedCards[1]] = 1;
					pairsFound++;
					// The tenth pair ends the round at once, before the time limit.
					if (pairsFound == 10)
						finish();
				}
				else
				{
					cardStates[selectedCards[0]] = 2;
					cardStates[selectedCards[1]] = 2;
					wrongPairs++;
					// From here, tick turns both cells back to hidden after mismatchDuration
					// ticks.
					mismatchPending = true;
				}
			}
			return;
		}
		// Adding columns or rows before the remainder keeps the result non-negative: LEFT from
		// column 0 gives (0 + 5 - 1) % 5 = 4.
		if (i == 54 || canvas.gameAction == 5)
			cursorX = (cursorX + 1) % columns;
		else if (i == 52 || canvas.gameAction == 2)
			cursorX = (cursorX + columns - 1) % columns;
		else if (i == 50 || canvas.gameAction == 1)
			cursorY = (cursorY + rows - 1) % rows;
		else if (i == 56 || canvas.gameAction == 6)
			cursorY = (cursorY + 1) % rows;
	}

	/**
	 * Five cell pitches wide; paint uses it for the clip.
	 */
	final public int getBoardWidth()
	{
		return super.canvas.poolImages[1].getWidth() * columns;
	}

	final public int getBoardHeight()
	{
		return super.canvas.poolImages[1].getHeight() * rows;
	}

	/**
	 * Both exactitude getters return the same stored percentage; getGameTime returns milliseconds.
	 */
	final public int getExactitude()
	{
		return results[0];
	}

	public final int getRawExactitude()
	{
		return results[0];
	}

	public final int getGameTime()
	{
		return results[1];
	}
}
