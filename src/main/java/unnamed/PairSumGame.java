/*
 * Runs a three-round number-pair game on a 5 by 4 board. Each round shows a target and twenty
 * cards: five pairs whose sum, or difference depending on the level, equals the target, plus ten
 * other values. Keys move a cursor and pick two cards at a time. tick drives the round clock, the
 * brief display of a wrong pair and a row-by-row wipe. When the wipe ends it either builds a new
 * board through setLevel or, after round three, stores accuracy and total time in results and asks
 * the canvas to show them. A round ends on five found pairs or when the level's time limit runs
 * out.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PairSumGame extends GameScreen
{
	/**
	 * Rounds ended so far; the game ends when this reaches 3.
	 */
	private int roundCount;
	
	private int pairsFound;
	private int correctPairs;
	private int wrongPairs;
	
	/**
	 * levelConfig[2] picks a band k from 0 to 2: cards are drawn below rangeLimits[k], and sum
	 * targets fall between rangeLimits[k] and rangeLimits[k + 1].
	 */
	private int[] rangeLimits = new int[]{30, 55, 80, 100};
	/**
	 * In difference levels this holds the required difference.
	 */
	private int targetSum;
	
	/**
	 * Twenty cards in row-major order, index column + row * columns; builders put pair halves at
	 * 2n and 2n + 1 and the other values at 10 to 19 before mixing.
	 */
	private int[] cardValues = new int[20];
	/**
	 * 0 free, 3 selected, 1 part of a correct pair, 2 part of a wrong pair until the mismatch
	 * delay frees it.
	 */
	private int[] cardStates = new int[20];
	private int columns;
	private int rows;
	private int cursorX;
	private int cursorY;
	private int[] instructionIds;
	/**
	 * Board indexes of the first and second pick; selectedCount says how many are in use.
	 */
	private int[] selectedCards = new int[]{0,0};
	private int selectedCount;
	private boolean mismatchPending;
	/**
	 * Counts ticks while a wrong pair stays shown; picks are refused until it reaches
	 * mismatchDuration.
	 */
	private int mismatchTimer;
	private int mismatchDuration;
	private boolean wiping;
	/**
	 * Counts ticks of the end-of-round wipe up to wipeDuration; every wipeSpeed ticks one more row
	 * is blanked.
	 */
	private int wipeTimer;
	private int wipeDuration;
	private int wipeSpeed;
	
	private String[] operatorTemplates;	
	
	public PairSumGame(GameCanvas gameCanvas)
	{
		super(gameCanvas);
		this.roundCount = 0;
		//Nombre de couple trouvé
		this.pairsFound = 0;
		//Nombre de bon couple
		this.correctPairs = 0;
		//Nombre de mauvais
		this.wrongPairs = 0;
		
		this.columns = 5;
		this.rows = 4;
		this.instructionIds = new int[]{64, 65};
		this.mismatchDuration = 10;
		this.wiping = false;
		this.wipeTimer = 0;
		this.wipeDuration = 20;
		this.wipeSpeed = 4;
		// Indexed by levelConfig[1], so mode 0 shows a difference and mode 1 a sum.
		this.operatorTemplates = new String[]{"? - ? = ", "? + ? = "};
		super.gameIndex = 2;
		super.screenId = this.instructionIds[0];
		// Rows by level: time limit in seconds, mode (1 sum, 0 difference), and band index into
		// rangeLimits.
		super.levelConfig = new int[][]{{60, 60, 45, 45, 60, 60, 60, 45, 60, 45}, {1, 0, 1, 0, 1, 0, 1, 1, 0, 0}, {0, 0, 0, 0, 1, 1, 2, 2, 2, 2}};
		super.resultLabels = (new int[]{84, 82});
		super.results = (new int[]{0, 0});
		super.resultUnits = (new String[]{"%", "s"});
		// One entry per level for GameScreen scoring; results[0] is a percentage, so target 90000
		// means 90% scores 50000, and time targets are milliseconds compared with the average
		// round time.
		super.ratingTargets = (new int[]{90000, 85000, 80000, 78000, 82000, 80000, 78000, 70000, 75000, 70000});
		super.ratingScales = (new int[]{8000, 8500, 10000, 11000, 10000, 10500, 11000, 11500, 10000, 12500});
		super.timeTargets = (new int[]{52000, 55000, 45000, 45000, 55000, 58000, 58000, 45000, 58000, 45000});
		super.timeScales = (new int[]{5200, 5500, 4500, 4500, 5500, 5800, 5800, 4500, 5800, 4500});
		super.ageFactors = (new int[][]{{95, 95, 95, 95}, {100, 100, 100, 100}, {100, 100, 105, 105}, {100, 100, 110, 110}});
		super.sexFactors = (new int[][]{{100, 100, 100, 100}, {100, 100, 98, 98}});
		super.studiesFactors = (new int[][]{{98, 100, 100, 100}, {100, 100, 100, 100}, {105, 100, 98, 100}});
	}
	
	/**
	 * The time-limit check is skipped while wiping, so a round that ended on five pairs is not
	 * counted again by the clock.
	 */
	final public void tick(long l)
	{
		super.tick(l);
		
		// Past the time limit of levelConfig[0] seconds the round is counted and the wipe
		// starts, even with pairs left.
		if (super.lastTime - super.startTime >= levelConfig[0][super.level - 1] * 1000 && !wiping)
		{
			wiping = true;
			roundCount = roundCount + 1;
		}
		
		// A wrong pair stays pink for mismatchDuration ticks, 10, then both cards are freed.
		if (mismatchPending)
		{
			mismatchTimer = mismatchTimer + 1;
			if (mismatchTimer == mismatchDuration)
			{
				mismatchPending = false;
				mismatchTimer = 0;
				cardStates[selectedCards[0]] = 0;
				cardStates[selectedCards[1]] = 0;
			}
		}
		
		if(wiping){
			wipeTimer = wipeTimer + 1;
			System.out.println("-X-");
			//De retour sur le menu au bout du troisiéme round
			if (wipeTimer == wipeDuration)
			{
				wipeTimer = 0;
				wiping = false;
				System.out.println("-XXX-");
				// Accuracy gives 2 per correct pair out of 30, the most from 15 pairs, minus 1 per
				// wrong pair: 12 correct and 3 wrong give 100 * 21 / 30 = 70.
				if(roundCount == 3){
					System.out.println("-X+++X-");
					results[0] = (100 * Math.max(0,2*correctPairs-wrongPairs))/30;
					// Each round adds its elapsed time, read when its wipe ends and capped at the
					// limit, so results[1] sums the rounds and getGameTime divides by 3.
					results[1] += Math.min((int)(super.lastTime - super.startTime),levelConfig[0][super.level - 1] * 1000);
					canvas.showResult();
					return;
				}
				System.out.println("-X---X-");
				results[1] += Math.min((int)(super.lastTime - super.startTime),levelConfig[0][super.level - 1] * 1000);
				// Same level, new board, with cursor, selection and pair count starting over.
				setLevel(super.level);
				// Sets the round clock, lastTime - startTime, back to 0.
				super.startTime = super.lastTime;
			}
		}
	}
	
	/**
	 * Resets the counters but not results or the board, so results[1] keeps adding to whatever it
	 * holds unless resetResults ran; setLevel builds the board.
	 */
	final public void start(long l)
	{
		super.start(l);
		roundCount = 0;
		correctPairs = 0;
		wrongPairs = 0;
	}
	
	final public void paint(Graphics g)
	{
		// originY is moved below the header for the grid and restored at the end, so every paint
		// starts from the same origin.
		int originY = super.originY;
		drawProgressBar(g, levelConfig[0][super.level - 1] * 1000, (int) (super.lastTime - super.startTime), super.canvas.alertColors[0]);
		g.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
		g.setColor(super.canvas.boxColor);
		// The header box is as wide as the board minus the extra width of the cursor frame over a
		// cell image.
		g.fillRect(super.originX, super.originY, getBoardWidth() - (super.canvas.poolImages[1].getWidth() - super.canvas.poolImages[0].getWidth()), GameFont.lineHeight + 4);
		g.setColor(125, 90, 43);
		g.drawRect(super.originX, super.originY, getBoardWidth() - (super.canvas.poolImages[1].getWidth() - super.canvas.poolImages[0].getWidth()), GameFont.lineHeight + 4);
		super.canvas.midlet.font.drawCentered(g, super.canvas.getWidth() / 2, super.originY + 2, (new StringBuffer()).append(operatorTemplates[levelConfig[1][super.level - 1]]).append(Integer.toString(targetSum)).toString());
		super.originY = super.originY + GameFont.lineHeight + 4 + 2 * GameFont.spaceWidth;
		// Round counter at the bottom right, shown as 1/3 to 3/3.
		super.canvas.midlet.font.drawText(g, (super.canvas.getWidth() - super.canvas.spriteRects[2][2]) - GameFont.textWidth((new StringBuffer()).append(roundCount + 1).append("/").append(3).toString()), (super.canvas.getHeight() - super.canvas.footerH) - GameFont.lineHeight, (new StringBuffer()).append(Math.min(roundCount + 1,3)).append("/").append(3).toString());
		for (int i1 = 0; i1 < columns; i1++)
		{
			for (int j1 = 0; j1 < rows; j1++)
			{
			 	// The clip is set again for each cell because drawDigits narrows it to one glyph.
			 	g.setClip(super.originX - 2, super.originY - 2, getBoardWidth() + 4, getBoardHeight() + 4);
			 	// Cells step by the size of the cursor frame, poolImages[1], which is drawn one
			 	// pixel up and left so it surrounds the cell image.
			 	g.drawImage(super.canvas.poolImages[0], super.originX + i1 * super.canvas.poolImages[1].getWidth(), super.originY + j1 * super.canvas.poolImages[1].getHeight(), 20);
			 	if (i1 == cursorX && j1 == cursorY && !wiping)
			 		g.drawImage(super.canvas.poolImages[1], (super.originX + i1 * super.canvas.poolImages[1].getWidth()) - 1, (super.originY + j1 * super.canvas.poolImages[1].getHeight()) - 1, 20);
				
				// State 0 sets no colour, and that is harmless because only states above 0 are
				// filled.
				switch (cardStates[i1 + j1 * columns])
				{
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
				
				// The wipe clears the board from the top: rows up to wipeTimer / wipeSpeed
				// get no fill or digits, so at wipeTimer 8 rows 0 to 2 are blank.
				if(wiping && j1 <= wipeTimer/wipeSpeed){
					continue;   	
				}
				if (cardStates[i1 + j1 * columns] > 0)
					g.fillRect(super.originX + i1 * super.canvas.poolImages[1].getWidth() + 1, super.originY + j1 * super.canvas.poolImages[1].getHeight() + 1, super.canvas.poolImages[0].getWidth() - 2, super.canvas.poolImages[0].getHeight() - 2);
				
				drawDigits(g, cardValues[i1 + j1 * columns], (super.originX + i1 * super.canvas.poolImages[1].getWidth()) + super.canvas.poolImages[1].getWidth() / 2, (super.originY + j1 * super.canvas.poolImages[1].getHeight()) - 1 + super.canvas.poolImages[1].getHeight() / 2);
			}			
		}
		super.originY = originY;
	}

	/**
	 * Starts a round at the given level: the base call loads images once, the mode in
	 * levelConfig[1] picks the board builder and the instruction screen, and every card is freed.
	 */
	final public void setLevel(int i)
	{
		super.setLevel(i);
		cursorX = 0;
		cursorY = 0;
		if (levelConfig[1][super.level - 1] == 0)
		{
			setupDifferenceLevel();
			super.screenId = instructionIds[1];
		} else
		{
			setupSumLevel();
			super.screenId = instructionIds[0];
		}
		for (int l1 = 0; l1 < cardValues.length; l1++)
			cardStates[l1] = 0;

		selectedCount = 0;
		pairsFound = 0;
	}
	
	//Fin d'un tour : au troisième, on affiche le résultat
	final public void onLevelFinished(int i)
	{
		// Only action 0 is handled: it ends the round without a wipe, and the third such end shows
		// the results.
		if(i == 0){
			roundCount = roundCount + 1;
			if(roundCount == 3)
			{
				results[0] = (100 * Math.max(0,2*correctPairs-wrongPairs))/30;
				System.out.println((new StringBuffer()).append("GetScore(): ").append(this.getScore()).toString());
				canvas.showResult();
				return;
			}
			setLevel(super.level);
		}
	}
	
	final public void onKeyPressed(int i)
	{
		//Ignore les touches programmables
		if (i == -6 || i == -7)
			return;
		// 53 is the 5 key and gameAction 8 equals Canvas.FIRE; below, keys 2, 4, 6 and 8 (50, 52,
		// 54, 56) match UP, LEFT, RIGHT and DOWN (1, 2, 5, 6).
		if (i == 53 || canvas.gameAction == 8)
		{
			// No picks while a wrong pair is still shown or the board is wiping.
			if (mismatchPending || wiping)
				return;
			
			if (cardStates[cursorX + cursorY * columns] == 0)
			{
				cardStates[cursorX + cursorY * columns] = 3;
				selectedCards[selectedCount] = cursorX + cursorY * columns;
				selectedCount++;
				
				// The second pick is judged at once, so selectedCount never stays at 2.
				if (selectedCount == 2)
				{
					if (levelConfig[1][super.level - 1] == 0)
					{
						// Difference levels accept either order: cards 60 and 35 match a target of
						// 25 whichever was picked first.
						if (cardValues[selectedCards[0]] - cardValues[selectedCards[1]] == targetSum || cardValues[selectedCards[1]] - cardValues[selectedCards[0]] == targetSum)
						{
							cardStates[selectedCards[0]] = 1;
							cardStates[selectedCards[1]] = 1;
							correctPairs++;
							pairsFound++;
						}
						else
						{
							cardStates[selectedCards[0]] = 2;
							cardStates[selectedCards[1]] = 2;
							wrongPairs++;
							mismatchPending = true;
						}
					} 
					else if (cardValues[selectedCards[0]] + cardValues[selectedCards[1]] == targetSum)
					{
						cardStates[selectedCards[0]] = 1;
						cardStates[selectedCards[1]] = 1;
						correctPairs++;
						pairsFound++;
					} 
					else
					{
						cardStates[selectedCards[0]] = 2;
						cardStates[selectedCards[1]] = 2;

						wrongPairs++;
						mismatchPending = true;
					}
					selectedCount = 0;
					// Five correct pairs end the round; it is counted here, and the wipe that
					// starts keeps tick from counting it again.
					if (pairsFound == 5)
					{
						roundCount = roundCount + 1;
						wiping = true;
					}
				}
			}
			else if (cardStates[cursorX + cursorY * columns] == 3)
			{
				// Picking the selected card again frees it, which can only undo a lone first pick.
				cardStates[cursorX + cursorY * columns] = 0;
				selectedCount--;
			}
			return;
		}
		if (i == 54 || canvas.gameAction == 5)
		{
			// Moves wrap at the edges: right from column 4 goes to column 0.
			cursorX = (cursorX + 1) % columns;
			return;
		}
		if (i == 52 || canvas.gameAction == 2)
		{
			cursorX--;
			if (cursorX < 0)
			{
				cursorX = columns - 1;
				return;
			}
		}
		else if (i == 50 || canvas.gameAction == 1)
		{
			cursorY--;
			if (cursorY < 0)
			{
				cursorY = rows - 1;
				return;
			}
		}
		else if (i == 56 || canvas.gameAction == 6)
			cursorY = (cursorY + 1) % rows;
	}
	
	final public int getBoardWidth()
	{
		return super.canvas.poolImages[1].getWidth() * columns;
	}
	
	final public int getBoardHeight()
	{
		// Adds the header strip, the same amount by which paint shifts originY.
		return super.canvas.poolImages[1].getHeight() * rows + (GameFont.lineHeight + 4 + 2 * GameFont.spaceWidth);
	}
	
	/**
	 * results[0] runs 0 to 100, since at most 15 correct pairs give 2 * 15 = 30, which is 100%.
	 */
	final public int getExactitude()
	{
		System.out.println((new StringBuffer()).append("GetGameExactitude : ").append(results[0]).toString());
		return results[0];
	}
	
	public final int getRawExactitude(){
		System.out.println("BrutExact : "+results[0]);
		return results[0];
	}
	
	/**
	 * Average milliseconds per round over the three rounds.
	 */
	public final int getGameTime(){
		System.out.println("GetGameTime : "+results[1]/3);
		return results[1]/3;
	}
	
	/**
	 * Fills a sum board: five pairs adding to targetSum at indexes 0 to 9, ten other values at 10
	 * to 19, then mixes the cards.
	 */
	private void setupSumLevel()
	{
		//Random Generator
		Random ran = new Random();
		
		// The target is drawn from rangeLimits[k] + 1 to rangeLimits[k + 1] - 1 with k =
		// levelConfig[2] (0 to 2): k = 1 gives 56 to 79. A target of 30 would leave nine
		// distractors at most below 30, and the loop that wants ten would never end.
		boolean flag3;
		
		//Nombre de couples construits
		int nb_couple = 0;
		
		//Somme de Référence
		targetSum = rangeLimits[levelConfig[2][super.level - 1]] + 1 + Math.abs(ran.nextInt() % (rangeLimits[levelConfig[2][super.level - 1] + 1] - rangeLimits[levelConfig[2][super.level - 1]] - 1));

		for (int i = 0; i < cardValues.length - 1; i++)
			cardValues[i] = 0;

		//Construction des couples somme
		while (nb_couple != 5)
		{
			int l_candidat = Math.abs(ran.nextInt() % rangeLimits[levelConfig[2][super.level - 1]]);
			
			// flag3 stays true only for a usable candidate; the duplicate scan stops at the first
			// 0, which marks the end of the filled part because 0 is never stored.
			flag3 = true;
			
			//Si le candidat est la moitiée d'entre eux ou est égal à 0
			if ((flag3 & targetSum == 2 * l_candidat))
				flag3 = false;
			if ((flag3 & (targetSum == l_candidat || l_candidat == 0)))
				flag3 = false;
			
			//Vérifie dans la table cardValues s'il n'y pas déjà le candidat ou son opposé.
			for (int k = 0; cardValues[k] != 0 && flag3; k++)
				flag3 = cardValues[k] != l_candidat;

			if (flag3)
			{
				// Pair n fills indexes 2n and 2n + 1: target 40 and candidate 13 store 13 and 27.
				cardValues[nb_couple << 1] = l_candidat;
				cardValues[(nb_couple << 1) + 1] = targetSum - l_candidat;
				nb_couple++;
			}
		}
		
		int l_nb_couple = 0;
		
		//Construction des brouilleurs de table
		while (l_nb_couple != 10)
		{
			int l_intrus =  Math.abs(ran.nextInt() % rangeLimits[levelConfig[2][super.level - 1]]);
			flag3 = true;

			if ((flag3 & targetSum == 2 * l_intrus))
				flag3 = false;
			if ((flag3 & (targetSum == l_intrus || l_intrus == 0)))
				flag3 = false;
			
			//Vérifie que l'intrus n'est pas déjà présent ou inversement
			if (flag3 && !GameCanvas.contains(l_intrus, cardValues, 10 + l_nb_couple) && !GameCanvas.contains(targetSum - l_intrus, cardValues, 10 + l_nb_couple))
			{
				cardValues[10 + l_nb_couple] = l_intrus;
				l_nb_couple++;
			}
		}
		GameCanvas.shuffle(3, cardValues);
	}
	
	private void setupDifferenceLevel(){
		//Random Generator
		Random ran = new Random();
		
		boolean flag3;
		
		//Nombre de couples construits
		int nb_couple = 0;
		
		//Différence de Référence
		targetSum = (rangeLimits[levelConfig[2][super.level - 1]] + Math.abs(ran.nextInt() % (rangeLimits[levelConfig[2][super.level - 1] + 1] - rangeLimits[levelConfig[2][super.level - 1]]))) / 2;
		System.out.println("G3_Nb_a_trouver: "+targetSum);
		for (int i = 0; i < cardValues.length - 1; i++)
			cardValues[i] = 0;

		//Construction des couples difference
		while (nb_couple != 5)
		{
			// The larger card is target plus 0 to 49, so at most 98 with target 49, within the two
			// digits drawDigits shows.
			int l_candidat = targetSum + Math.abs(ran.nextInt() % 50);
			
			flag3 = true;
			
			System.out.println("l_candidat: "+l_candidat);
			System.out.println("l_nb_couple: "+nb_couple);
			// Rejects a zero partner, that is a candidate equal to the target, and, through
			// integer halving, candidates 2t and 2t + 1 where t is the target.
			if(targetSum == l_candidat || targetSum == l_candidat/2 || l_candidat == 0) flag3 = false;
			for (int k = 0; cardValues[k] != 0 && flag3; k++)
				flag3 = cardValues[k] != l_candidat;
			if (flag3)
			{
				System.out.println("bons candidats: "+l_candidat+"  --  "+(targetSum - l_candidat));
				cardValues[nb_couple << 1] = l_candidat;
				// Pair n stores the larger card, then the smaller: target 20 and candidate 47
				// store 47 and 27.
				cardValues[(nb_couple << 1) + 1] = l_candidat - targetSum;
				nb_couple++;
			}
		}
		
		//Construction des brouilleurs de table
		int l_nb_couple = 0;
		while (l_nb_couple != 10)
		{
			// Values again stay below rangeLimits[k], and the check covers the value and value -
			// targetSum, the smaller partner it would need.
			int l_intrus =  Math.abs(ran.nextInt() % rangeLimits[levelConfig[2][super.level - 1]]);
			flag3 = true;
			System.out.println("l_intrus: "+l_intrus);
			System.out.println("l_nb_couple: "+l_nb_couple);
			//Si un intrus similaire ou egal au nombre de référence est trouvé alors on recommence
			if ((flag3 & (targetSum == l_intrus || l_intrus == 0)))
				flag3 = false;
			
			//Vérifie que l'intrus n'est pas déjà présent ou inversement
			if (flag3 && !GameCanvas.contains(l_intrus, cardValues, 10 + l_nb_couple) && !GameCanvas.contains(l_intrus - targetSum, cardValues, 10 + l_nb_couple))
			{
				cardValues[10 + l_nb_couple] = l_intrus;
				l_nb_couple++;
			}
		}
		GameCanvas.shuffle(3, cardValues);
	}
	
	/**
	 * poolImages[2] is a strip of ten digit glyphs, 0 first; one glyph shows by clipping to a
	 * tenth of the strip and shifting it left. Values must be 0 to 99. E.g. strip 100 wide, value
	 * 47: tens clip at x - 10, strip drawn at x - 10 - 40.
	 */
	private void drawDigits(Graphics g, int value, int x, int y)
	{
		// Glyphs are centred vertically on y.
		int top = y - super.canvas.poolImages[2].getHeight() / 2;
		
		// If the number has two digits
		if (value > 9)
		{
			// Two digits straddle x: the tens glyph ends at x, and the units glyph starts one
			// pixel left of x.
			int tensX = x - super.canvas.poolImages[2].getWidth() / 10;
			g.setClip(tensX, top, super.canvas.poolImages[2].getWidth() / 10, super.canvas.poolImages[2].getHeight());
			g.drawImage(super.canvas.poolImages[2], tensX - value / 10 * super.canvas.poolImages[2].getWidth() / 10, top, Graphics.LEFT | Graphics.TOP);
			g.setClip((tensX - 1) + super.canvas.poolImages[2].getWidth() / 10, top, super.canvas.poolImages[2].getWidth() / 10, super.canvas.poolImages[2].getHeight());
			g.drawImage(super.canvas.poolImages[2], ((tensX - 1) + super.canvas.poolImages[2].getWidth() / 10) - value % 10 * super.canvas.poolImages[2].getWidth() / 10, top, Graphics.LEFT | Graphics.TOP);
		} else
		{
			// A single digit is centred on x, half a glyph (strip width / 20) to its left, then
			// moved one more pixel left.
			int unitX = x - super.canvas.poolImages[2].getWidth() / 20;
			g.setClip(unitX - 1, top, super.canvas.poolImages[2].getWidth() / 10, super.canvas.poolImages[2].getHeight());
			g.drawImage(super.canvas.poolImages[2], (unitX - 1) - value * (super.canvas.poolImages[2].getWidth() / 10), top, Graphics.LEFT | Graphics.TOP);
		}
	}
}
