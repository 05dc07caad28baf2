/*
 * Runs the letter search game on a 5 by 4 board, under a header box that shows the target letter.
 * setLevel picks a random target and places it in as many cells as the level asks, then fills the
 * other cells with other letters. onKeyPressed marks the cell under the cursor as found or wrong.
 * Either tick or the last found letter ends the round through finish. finish stores the score
 * percentage and the time used in milliseconds, then shows the result screen.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Game 3, letter search: mark every cell of the board that holds the letter shown in the header.
 */
public final class OptionScreen extends GameScreen
{
	/**
	 * Index 0..25 of the target letter, with 0 being A.
	 */
	private int targetLetter;
	/**
	 * Number of cells that hold the target; the round is won when found reaches it.
	 */
	private int targetCount;
	private int found;
	/**
	 * Each wrong mark adds one to the divisor of the score.
	 */
	private int wrong;

	/**
	 * Letter index of each cell, in x + y * columns order.
	 */
	private int[] cardValues = new int[20];
	private int[] cardStates = new int[20];
	private int columns;
	private int rows;
	private int cursorX;
	private int cursorY;

	public OptionScreen(GameCanvas gameCanvas)
	{
		super(gameCanvas);
		this.columns = 5;
		this.rows = 4;
		super.gameIndex = 3;
		super.screenId = 66;
		// Per level 1 to 10: row 0 is the time limit in seconds, row 1 the number of cells that
		// hold the target letter.
		super.levelConfig = new int[][]{{60, 55, 55, 50, 50, 45, 45, 40, 35, 30}, {3, 3, 4, 4, 5, 5, 6, 6, 7, 8}};
		super.resultLabels = (new int[]{84, 82});
		super.results = (new int[]{0, 0});
		super.resultUnits = (new String[]{"%", "s"});
		super.ratingTargets = (new int[]{90000, 90000, 88000, 88000, 86000, 86000, 84000, 84000, 82000, 80000});
		super.ratingScales = (new int[]{8000, 8000, 8500, 8500, 9000, 9000, 9500, 9500, 10000, 10000});
		super.timeTargets = (new int[]{24000, 22000, 22000, 20000, 20000, 18000, 18000, 16000, 14000, 12000});
		super.timeScales = (new int[]{12000, 11000, 11000, 10000, 10000, 9000, 9000, 8000, 7000, 6000});
		super.ageFactors = (new int[][]{{95, 95, 95, 95}, {100, 100, 100, 100}, {100, 100, 105, 105}, {100, 100, 110, 110}});
		super.sexFactors = (new int[][]{{100, 100, 100, 100}, {100, 100, 98, 98}});
		super.studiesFactors = (new int[][]{{98, 100, 100, 100}, {100, 100, 100, 100}, {105, 100, 98, 100}});
	}

	final public void tick(long l)
	{
		super.tick(l);
		// Level 1 allows 60 s, so the round ends once the clock reaches 60000 ms.
		if (super.lastTime - super.startTime >= levelConfig[0][super.level - 1] * 1000)
			finish();
	}

	private void finish()
	{
		// Example: 3 targets, all found after 1 wrong mark, gives 300 / (3 + 1) = 75. A time-out
		// with none found gives 0.
		results[0] = 100 * found / (targetCount + wrong);
		results[1] = Math.min((int) (super.lastTime - super.startTime), levelConfig[0][super.level - 1] * 1000);
		canvas.showResult();
	}

	final public void paint(Graphics g)
	{
		// Saved because the board is drawn below the header by moving super.originY, which is
		// restored at the end. Without the restore, each repaint would push the board lower.
		int originY = super.originY;
		drawProgressBar(g, levelConfig[0][super.level - 1] * 1000, (int) (super.lastTime - super.startTime), super.canvas.alertColors[0]);
		g.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
		g.setColor(super.canvas.boxColor);
		g.fillRect(super.originX, super.originY, getBoardWidth(), GameFont.lineHeight + 4);
		g.setColor(125, 90, 43);
		g.drawRect(super.originX, super.originY, getBoardWidth(), GameFont.lineHeight + 4);
		// The target is drawn as text through the font, not from the letter strip.
		super.canvas.midlet.font.drawCentered(g, super.canvas.getWidth() / 2, super.originY + 2, String.valueOf((char) ('A' + targetLetter)));
		// Header height: the box's lineHeight + 4, plus a gap of two space widths. getBoardHeight
		// adds the same amount.
		super.originY = super.originY + GameFont.lineHeight + 4 + 2 * GameFont.spaceWidth;
		for (int i1 = 0; i1 < columns; i1++)
		{
			for (int j1 = 0; j1 < rows; j1++)
			{
				g.setClip(super.originX - 2, super.originY - 2, getBoardWidth() + 4, getBoardHeight() + 4);
				g.drawImage(super.canvas.poolImages[0], super.originX + i1 * super.canvas.poolImages[1].getWidth(), super.originY + j1 * super.canvas.poolImages[1].getHeight(), 20);
				if (i1 == cursorX && j1 == cursorY)
					g.drawImage(super.canvas.poolImages[1], (super.originX + i1 * super.canvas.poolImages[1].getWidth()) - 1, (super.originY + j1 * super.canvas.poolImages[1].getHeight()) - 1, 20);
				// State 0 is unmarked, 1 found, 2 wrong.
				if (cardStates[i1 + j1 * columns] > 0)
				{
					g.setColor(cardStates[i1 + j1 * columns] == 1 ? super.canvas.textColor : super.canvas.pinkColor);
					g.fillRect(super.originX + i1 * super.canvas.poolImages[1].getWidth() + 1, super.originY + j1 * super.canvas.poolImages[1].getHeight() + 1, super.canvas.poolImages[0].getWidth() - 2, super.canvas.poolImages[0].getHeight() - 2);
				}
				// drawLetter takes the centre of the cell's background, not its corner.
				drawLetter(g, cardValues[i1 + j1 * columns], super.originX + i1 * super.canvas.poolImages[1].getWidth() + super.canvas.poolImages[0].getWidth() / 2, super.originY + j1 * super.canvas.poolImages[1].getHeight() + super.canvas.poolImages[0].getHeight() / 2);
			}
		}
		super.originY = originY;
	}

	/**
	 * poolImages[2] is a strip of the 26 letters, A first; one letter shows by clipping to a
	 * 26th of the strip, centred on x, y, and shifting the strip left.
	 */
	private void drawLetter(Graphics g, int letter, int x, int y)
	{
		// Example: letter 2, C, is drawn with the strip shifted left by 2 * w, so its third slice
		// falls under the clip.
		int w = super.canvas.poolImages[2].getWidth() / 26;
		int h = super.canvas.poolImages[2].getHeight();
		g.setClip(x - w / 2, y - h / 2, w, h);
		g.drawImage(super.canvas.poolImages[2], x - w / 2 - letter * w, y - h / 2, 20);
	}

	final public void setLevel(int i)
	{
		super.setLevel(i);
		Random ran = new Random();
		cursorX = 0;
		cursorY = 0;
		// Math.abs of a remainder by 26 gives 0..25.
		targetLetter = Math.abs(ran.nextInt() % 26);
		targetCount = levelConfig[1][super.level - 1];
		for (int k = 0; k < cardValues.length; k++)
		{
			cardStates[k] = 0;
			// The first targetCount cells take the target before the shuffle, so exactly that many
			// cells hold it.
			if (k < targetCount)
				cardValues[k] = targetLetter;
			else
			{
				// One of the 25 other letters: those from the target on move up by one.
				cardValues[k] = Math.abs(ran.nextInt() % 25);
				// Example: with target 3, a draw of 3 becomes 4 and a draw of 24 becomes 25, so no
				// other cell equals the target.
				if (cardValues[k] >= targetLetter)
					cardValues[k]++;
			}
		}
		GameCanvas.shuffle(3, cardValues);
		found = 0;
		wrong = 0;
	}

	final public void onKeyPressed(int i)
	{
		//Ignore les touches programmables
		if (i == -6 || i == -7)
			return;
		// Key 5 or FIRE marks the cell; 6/RIGHT, 4/LEFT, 2/UP and 8/DOWN move the cursor with
		// wrap-around.
		if (i == 53 || canvas.gameAction == 8)
		{
			// A cell that is already marked ignores the key, so a wrong cell counts only once.
			if (cardStates[cursorX + cursorY * columns] != 0)
				return;
			if (cardValues[cursorX + cursorY * columns] == targetLetter)
			{
				cardStates[cursorX + cursorY * columns] = 1;
				found++;
				// Finding the last target ends the round before the time limit.
				if (found == targetCount)
					finish();
			}
			else
			{
				cardStates[cursorX + cursorY * columns] = 2;
				wrong++;
			}
			return;
		}
		// Adding columns or rows before the remainder keeps the result non-negative, so LEFT from
		// column 0 wraps to 4 and UP from row 0 wraps to 3.
		if (i == 54 || canvas.gameAction == 5)
			cursorX = (cursorX + 1) % columns;
		else if (i == 52 || canvas.gameAction == 2)
			cursorX = (cursorX + columns - 1) % columns;
		else if (i == 50 || canvas.gameAction == 1)
			cursorY = (cursorY + rows - 1) % rows;
		else if (i == 56 || canvas.gameAction == 6)
			cursorY = (cursorY + 1) % rows;
	}

	final public int getBoardWidth()
	{
		return super.canvas.poolImages[1].getWidth() * columns;
	}

	final public int getBoardHeight()
	{
		// Includes the header height that paint adds above the cells.
		return super.canvas.poolImages[1].getHeight() * rows + (GameFont.lineHeight + 4 + 2 * GameFont.spaceWidth);
	}

	/**
	 * Both exactitude getters return the stored percentage; getGameTime returns milliseconds.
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
