package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SequenceGame extends GameScreen
{    private int imageVariants = 8,crntImage,ImgWidth,ImgHeight,OffWidth,OffHeight;
     private int[][] Offsets;
     private boolean[] Boolean;
     private int[] Sequence; 
     private int CurrentSequence;
     private Image curtain,currentTile;
     private int goodAnsw,badAnsw;
     private int WaitForNext=300;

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
      g.drawImage(currentTile, originX, originY, g.LEFT | g.TOP);	
      g.drawImage(super.canvas.poolImages[2],originX, originY, g.LEFT | g.TOP);
  	  if (curtain!= null){
  	  	                  g.setClip(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
  							   // The preview is drawn one poolImages[3] width to the right of the
  							   // tile and a third of its height down, with the clip widened to the
  							   // whole canvas so it is not cut off.
  							   g.drawImage(curtain,  originX + currentTile.getWidth()+1*(super.canvas.poolImages[3].getWidth()), originY +  currentTile.getHeight() / 3, g.LEFT | g.TOP);
  	  			g.drawImage(super.canvas.poolImages[3], originX + currentTile.getWidth()+1*(super.canvas.poolImages[3].getWidth()), originY +  currentTile.getHeight() / 3, g.LEFT | g.TOP);
  	  	}	
  }    

  private static int toOffsetX(int x){
    return x;
  }

  private static int toOffsetY(int y){
    return y;
  }

  public final void setLevel(int levelNumber) 
  {super.setLevel(levelNumber);
   Random random = new Random();
   // Math.abs is needed because nextInt() % 8 can be negative; the result is 0..7.
   crntImage = Math.abs(random.nextInt() % imageVariants);
   try {currentTile = Image.createImage("/images/" + "medium" + "/m/" + "mos" + crntImage + ".png");} catch (Exception ex){};
   ImgWidth = currentTile.getWidth();
   ImgHeight = currentTile.getHeight();
   // The tile image is split into a 3x3 grid; curtain has the size of one cell.
   OffWidth = ImgWidth / 3;
   OffHeight = ImgHeight / 3;
   curtain = Image.createImage(OffWidth, OffHeight);
   Offsets = new int[][]{ 
 												 	        //positions dans l'image des tuiles d'indexImpair :
 												 	        {OffWidth/2, 0, },                {OffWidth/2, OffHeight, },                 {OffWidth/2, 2 * OffHeight, },                       {OffWidth + OffWidth / 2, 0, },
 												 	        {OffWidth + OffWidth / 2, OffHeight,},            {OffWidth + OffWidth / 2, 2*OffHeight},                 {0, OffHeight/2,},                                   {OffWidth, OffHeight/2,},
 												 	        {OffWidth, OffHeight/2},                          {0, OffHeight + OffHeight/2},             {OffWidth, OffHeight + OffHeight/2},                {OffWidth, OffHeight + OffHeight/2},
 												 	        
 												 	        {OffWidth/2,OffHeight/2,},           {OffWidth+OffWidth/2,OffHeight/2}
 												 	        ,{OffWidth/2,OffHeight+OffHeight/2}, {OffWidth+OffWidth/2,OffHeight+OffHeight/2},
 
 												 	        //positions dans l'image des tuiles d'indexPair :
 												 	        {OffWidth/3, 0, },                {OffWidth/3, OffHeight, },                 {OffWidth/3, 2 * OffHeight, },                       {OffWidth + OffWidth / 3, 0, },
 												 	        {OffWidth + OffWidth / 3, OffHeight,},            {OffWidth + OffWidth / 3, 2*OffHeight},                 {0, OffHeight/3,},                                   {OffWidth, OffHeight/3,},
 												 	        {OffWidth, OffHeight/3},                          {0, OffHeight + OffHeight/3},             {OffWidth, OffHeight + OffHeight/3},                {OffWidth, OffHeight + OffHeight/3},
 												 	        {OffWidth/3,OffHeight/3,},           {OffWidth+OffWidth/3,OffHeight/3}
 												 	        ,{OffWidth/3,OffHeight+OffHeight/3}, {OffWidth+OffWidth/3,OffHeight+OffHeight/3},
 
 												 	        {OffWidth/4, 0, },                {OffWidth/4, OffHeight, },        {OffWidth/4, 2 * OffHeight, },       {OffWidth + OffWidth / 4, 0, },
 												 	        {OffWidth + OffWidth / 4, OffHeight,}, {OffWidth + OffWidth / 4, 2*OffHeight},                 {0, OffHeight/4,},             {OffWidth, OffHeight/4,},
 												 	        {OffWidth, OffHeight/4},                               {0, OffHeight + OffHeight/4},             {OffWidth, OffHeight + OffHeight/4},                {OffWidth, OffHeight + OffHeight/4},
 												 	        {OffWidth/2,OffHeight/4,}, {OffWidth+OffWidth/4,OffHeight/4}
 												 	        ,{OffWidth/4,OffHeight+OffHeight/4}, {OffWidth+OffWidth/4,OffHeight+OffHeight/4}
 												                                                                        };
   // The sequence holds nine grid tiles plus levelConfig[2] decoys; level 1 gives 9 + 2 = 11
   // steps, level 10 gives 9 + 6 = 15.
   Sequence = new int[9 + levelConfig[2][level - 1]]; 
   Boolean = new boolean[9 + levelConfig[2][level - 1]];
   // Positive entries 1..9 name a cell of the 3x3 grid; negative entries -1..-Offsets.length pick
   // an off-grid window from Offsets, so the sign alone tells a grid tile from a decoy.
   for (int i=0; i<Sequence.length; i++){if (i<9) Sequence[i]=i+1;
                                         else Sequence[i]=-1*(Math.abs(random.nextInt()%(Offsets.length))+1);
                                         Boolean[i]=false;
                                        }
  GameCanvas.shuffle(4,Sequence);
  goodAnsw=0;badAnsw=0;                                     
  CurrentSequence = 0;                                     
  showCurrentTile();      
 }
 private void showCurrentTile(){
    System.out.println ("Sequence[CurrentSequence]: "+ Sequence[CurrentSequence]);
    // For tile n, column is (n-1) % 3 and row is (n-1) / 3; tile 5 draws the image shifted by one
    // OffWidth and one OffHeight, so the centre cell lands in curtain.
    if (Sequence[CurrentSequence]>0) curtain.getGraphics().drawImage(currentTile, -toOffsetX((Sequence[CurrentSequence] -1)  % 3 * OffWidth), -toOffsetY((Sequence[CurrentSequence] -1)/ 3 * OffHeight), Graphics.LEFT | Graphics.TOP);
     else curtain.getGraphics().drawImage(currentTile, -toOffsetX(Offsets[Math.abs(Sequence[CurrentSequence])-1][0]), -toOffsetY(Offsets[Math.abs(Sequence[CurrentSequence])-1][1]), Graphics.LEFT | Graphics.TOP);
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
   CurrentSequence=nextIndex(CurrentSequence);   results[1] += Math.min((int)(lastTime - startTime), levelConfig[1][level - 1] * 100);
   if (CurrentSequence==-1) CurrentSequence=nextIndex(CurrentSequence);
   showCurrentTile();
   System.out.println ("ResultsValue[1] = " + results[1]);
   startTime = lastTime;}
 }
 
/**
 * Advances cyclically past answered steps; returns -1 once it comes back to the start index i,
 * which signals that every step has been answered.
 */
private int nextIndex(int i){if (CurrentSequence+1>=Boolean.length) CurrentSequence=0;
                              else CurrentSequence++;
                              if (CurrentSequence==i) return -1;
                              if (!Boolean[CurrentSequence]) return CurrentSequence;
                               else return nextIndex(i);
                            }
 public final void onKeyPressed(int keyCode) 
 {if (keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM9)
  {if (lastTime - startTime < WaitForNext) {System.out.println("CMD BLOQUEE");return;}
   Boolean[CurrentSequence]=true;
   // A grid tile is right only when the digit matches its number; a decoy is right only with key
   // 0.
   if ((Sequence[CurrentSequence]>0 && GameCanvas.keyToDigit(keyCode)==Sequence[CurrentSequence])||(Sequence[CurrentSequence]<0 && GameCanvas.keyToDigit(keyCode)==0))
     {goodAnsw++;Boolean[CurrentSequence]=true;}
    else badAnsw++;
   CurrentSequence = nextIndex(CurrentSequence);
   System.out.println("CurrentSequence = " + CurrentSequence);
   results[1] += Math.min((int)(lastTime - startTime), levelConfig[1][level - 1] * 100);
   System.out.println ("ResultsValue[1] = " + results[1]);
   // nextIndex returned -1, so every step has been answered and the level ends.
   if (CurrentSequence==-1)
   {// le jeu est termine
    // With no wrong answers this gives 900 / 9 = 100; each wrong answer lowers it, e.g. 3 gives
    // 900 / 12 = 75.
    results[0] = 900/(9+badAnsw);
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
