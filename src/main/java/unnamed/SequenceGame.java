package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SequenceGame extends GameScreen
{    private int imageVariants = 8,cellWidth,cellHeight;
     private int[][] decoyOffsets;
     private boolean[] answered;
     private int[] sequence; 
     private int currentStep;
     private Image piece,mosaic;
     private int rightAnswers,wrongAnswers;
     private int answerDelay=300;

     public SequenceGame(GameCanvas canvas)
     {super(canvas);
      gameIndex = 4;
      super.screenId = 67;
      // Rows of levelConfig, indexed by level - 1: a flag row, the display time per step in tenths
      // of a second, and the number of decoy steps.
      levelConfig 		= new int[][] {{0, 0, 0, 1, 1, 1, 1, 1, 1, 1}, {50, 40, 30, 50, 45, 40, 35, 30, 25, 20},  {2, 2, 3, 3, 4, 4, 5, 5, 6, 6}};
      resultLabels       = new int[]   {84, 82};  
      results    		= new int[]   {0,0};
      resultUnits         = new String[]{"%","s"}; 
      ratingTargets        = new int[]   {90000,  89000,  88000,  87000,  86000,  85000,  84000,  83000,  82000,  81000};
      ratingScales      = new int[]   {9300,   9300,   9300,   9300,   9300,   9300,   9300,   9300,   9300,   9300};
      timeTargets        = new int[]   {35000,  37000,  39000,  41000,  43000,  45000,  47000,  49000,  51000,  53000};
      super.timeScales        = new int[]   {10850,   11100,  11310,  11480,  11610,  11700,  11750,  11760,  11730,  11660};
      ageFactors        = new int[][] {{95,95,95, 95},  {100, 100, 100, 100},  {100,100,105, 105},  {100,100,110, 110}};
      sexFactors       = new int[][] {{100,100,100, 100},  {100,     100, 98, 98}};
      studiesFactors    = new int[][] {{100,100,100, 100},  {100, 100, 100, 100}, {100, 100, 100, 100}};
     }

     public final void paint(Graphics g) 
     {drawProgressBar(g, levelConfig[1][level-1] * 100, (int)(lastTime - startTime), super.canvas.alertColors[0]);
      g.setClip(originX, originY, super.canvas.poolImages[2].getWidth(), super.canvas.poolImages[2].getHeight());
      g.drawImage(mosaic, originX, originY, Graphics.LEFT | Graphics.TOP);	
      g.drawImage(super.canvas.poolImages[2],originX, originY, Graphics.LEFT | Graphics.TOP);
  	  if (piece!= null){
  	  	                  g.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
  							   // The piece is drawn one poolImages[3] width to the right of the
  							   // mosaic and a third of its height down, with the clip widened to the
  							   // whole canvas so it is not cut off.
  							   g.drawImage(piece,  originX + mosaic.getWidth()+super.canvas.poolImages[3].getWidth(), originY +  mosaic.getHeight() / 3, Graphics.LEFT | Graphics.TOP);
  	  			g.drawImage(super.canvas.poolImages[3], originX + mosaic.getWidth()+super.canvas.poolImages[3].getWidth(), originY +  mosaic.getHeight() / 3, Graphics.LEFT | Graphics.TOP);
  	  	}	
  }    

  public final void setLevel(int levelNumber) 
  {super.setLevel(levelNumber);
   Random random = new Random();
   // Math.abs is needed because nextInt() % 8 can be negative; the result is 0..7.
   int mosaicIndex = Math.abs(random.nextInt() % imageVariants);
   try {mosaic = Image.createImage("/images/" + "medium" + "/m/" + "mos" + mosaicIndex + ".png");} catch (Exception ex){};
   // The mosaic is split into a 3x3 grid; piece has the size of one cell.
   cellWidth = mosaic.getWidth() / 3;
   cellHeight = mosaic.getHeight() / 3;
   piece = Image.createImage(cellWidth, cellHeight);
   decoyOffsets = new int[][]{ 
 												 	        //positions dans l'image des tuiles d'indexImpair :
 												 	        {cellWidth/2, 0, },                {cellWidth/2, cellHeight, },                 {cellWidth/2, 2 * cellHeight, },                       {cellWidth + cellWidth / 2, 0, },
 												 	        {cellWidth + cellWidth / 2, cellHeight,},            {cellWidth + cellWidth / 2, 2*cellHeight},                 {0, cellHeight/2,},                                   {cellWidth, cellHeight/2,},
 												 	        {cellWidth, cellHeight/2},                          {0, cellHeight + cellHeight/2},             {cellWidth, cellHeight + cellHeight/2},                {cellWidth, cellHeight + cellHeight/2},
 												 	        
 												 	        {cellWidth/2,cellHeight/2,},           {cellWidth+cellWidth/2,cellHeight/2}
 												 	        ,{cellWidth/2,cellHeight+cellHeight/2}, {cellWidth+cellWidth/2,cellHeight+cellHeight/2},
 
 												 	        //positions dans l'image des tuiles d'indexPair :
 												 	        {cellWidth/3, 0, },                {cellWidth/3, cellHeight, },                 {cellWidth/3, 2 * cellHeight, },                       {cellWidth + cellWidth / 3, 0, },
 												 	        {cellWidth + cellWidth / 3, cellHeight,},            {cellWidth + cellWidth / 3, 2*cellHeight},                 {0, cellHeight/3,},                                   {cellWidth, cellHeight/3,},
 												 	        {cellWidth, cellHeight/3},                          {0, cellHeight + cellHeight/3},             {cellWidth, cellHeight + cellHeight/3},                {cellWidth, cellHeight + cellHeight/3},
 												 	        {cellWidth/3,cellHeight/3,},           {cellWidth+cellWidth/3,cellHeight/3}
 												 	        ,{cellWidth/3,cellHeight+cellHeight/3}, {cellWidth+cellWidth/3,cellHeight+cellHeight/3},
 
 												 	        {cellWidth/4, 0, },                {cellWidth/4, cellHeight, },        {cellWidth/4, 2 * cellHeight, },       {cellWidth + cellWidth / 4, 0, },
 												 	        {cellWidth + cellWidth / 4, cellHeight,}, {cellWidth + cellWidth / 4, 2*cellHeight},                 {0, cellHeight/4,},             {cellWidth, cellHeight/4,},
 												 	        {cellWidth, cellHeight/4},                               {0, cellHeight + cellHeight/4},             {cellWidth, cellHeight + cellHeight/4},                {cellWidth, cellHeight + cellHeight/4},
 												 	        {cellWidth/2,cellHeight/4,}, {cellWidth+cellWidth/4,cellHeight/4}
 												 	        ,{cellWidth/4,cellHeight+cellHeight/4}, {cellWidth+cellWidth/4,cellHeight+cellHeight/4}
 												                                                                        };
   // The sequence holds nine grid tiles plus levelConfig[2] decoys; level 1 gives 9 + 2 = 11
   // steps, level 10 gives 9 + 6 = 15.
   sequence = new int[9 + levelConfig[2][level - 1]]; 
   answered = new boolean[9 + levelConfig[2][level - 1]];
   // Positive entries 1..9 name a cell of the 3x3 grid; negative entries -1..-decoyOffsets.length
   // pick an off-grid window from decoyOffsets, so the sign alone tells a grid tile from a decoy.
   for (int i=0; i<sequence.length; i++){if (i<9) sequence[i]=i+1;
                                         else sequence[i]=-1*(Math.abs(random.nextInt()%(decoyOffsets.length))+1);
                                         answered[i]=false;
                                        }
  GameCanvas.shuffle(4,sequence);
  rightAnswers=0;wrongAnswers=0;                                     
  currentStep = 0;                                     
  showCurrentTile();      
 }
 private void showCurrentTile(){
    System.out.println ("sequence[currentStep]: "+ sequence[currentStep]);
    // For tile n, column is (n-1) % 3 and row is (n-1) / 3; tile 5 draws the image shifted by one
    // cellWidth and one cellHeight, so the centre cell lands in piece.
    if (sequence[currentStep]>0) piece.getGraphics().drawImage(mosaic, -((sequence[currentStep] -1)  % 3 * cellWidth), -((sequence[currentStep] -1)/ 3 * cellHeight), Graphics.LEFT | Graphics.TOP);
     else piece.getGraphics().drawImage(mosaic, -decoyOffsets[Math.abs(sequence[currentStep])-1][0], -decoyOffsets[Math.abs(sequence[currentStep])-1][1], Graphics.LEFT | Graphics.TOP);
    }
    
 public final int getExactitude() 
 {return results[0];
  }
  
 public final int getRawExactitude()
 {System.out.println ("GetGameExactitude J5 : "+ results[0]);
  return results[0];
  }
  
 public final int getGameTime()
 {System.out.println ("GetGameTime : " + results[1]);
  return results[1];
  }

 public final void tick(long now) 
 {super.tick(now);
  // levelConfig[1] is in tenths of a second; level 1 gives 50 * 100 = 5000 ms per step.
  if (lastTime - startTime >= levelConfig[1][level - 1] * 100) 
  {
   // Timing out skips the step without marking it answered, so it comes round again later; if it
   // is the only one left, the second call starts the scan again and finds it. Time added is
   // capped at the level's display time.
   currentStep=nextIndex(currentStep);   results[1] += Math.min((int)(lastTime - startTime), levelConfig[1][level - 1] * 100);
   if (currentStep==-1) currentStep=nextIndex(currentStep);
   showCurrentTile();
   System.out.println ("ResultsValue[1] = " + results[1]);
   startTime = lastTime;}
 }
 
/**
 * Advances cyclically past answered steps; returns -1 once it comes back to the start index i,
 * which signals that every step has been answered.
 */
private int nextIndex(int i){if (currentStep+1>=answered.length) currentStep=0;
                              else currentStep++;
                              if (currentStep==i) return -1;
                              if (!answered[currentStep]) return currentStep;
                               else return nextIndex(i);
                            }
 public final void onKeyPressed(int keyCode) 
 {if (keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM9)
  {if (lastTime - startTime < answerDelay) {System.out.println("CMD BLOQUEE");return;}
   answered[currentStep]=true;
   // A grid tile is right only when the digit matches its number; a decoy is right only with key
   // 0.
   if ((sequence[currentStep]>0 && GameCanvas.keyToDigit(keyCode)==sequence[currentStep])||(sequence[currentStep]<0 && GameCanvas.keyToDigit(keyCode)==0))
     {rightAnswers++;answered[currentStep]=true;}
    else wrongAnswers++;
   currentStep = nextIndex(currentStep);
   System.out.println("currentStep = " + currentStep);
   results[1] += Math.min((int)(lastTime - startTime), levelConfig[1][level - 1] * 100);
   System.out.println ("ResultsValue[1] = " + results[1]);
   // nextIndex returned -1, so every step has been answered and the level ends.
   if (currentStep==-1)
   {// le jeu est termine
    // With no wrong answers this gives 900 / 9 = 100; each wrong answer lowers it, e.g. 3 gives
    // 900 / 12 = 75.
    results[0] = 900/(9+wrongAnswers);
    super.canvas.showResult();
   }
   else showCurrentTile();
   startTime = lastTime;}
  }
 
 public final int getBoardWidth() 
 {System.out.println("canvas.PoolImages[2].getWidth() + (canvas.PoolImages[2].getWidth()/3) * 2 : " + canvas.poolImages[2].getWidth()+canvas.poolImages[2].getWidth()/3*2);	
  // Width is the board plus two thirds of it, leaving room for the preview to the right.
  return super.canvas.poolImages[2].getWidth() + super.canvas.poolImages[2].getWidth() / 3 * 2;	
  }
 
 public final int getBoardHeight() 
 {System.out.println("canvas.PoolImages[2].getHeight() : " + canvas.poolImages[2].getHeight());	
  return super.canvas.poolImages[2].getHeight();	
  }
}
