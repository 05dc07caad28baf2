/*
 * Base for one game screen: it keeps the canvas, a draw origin, per-level tables and a round
 * clock, and turns a subclass's accuracy and time into a score from 0 to 100000 and a rating
 * value. update reaches tick only after start has made the screen active. Subclasses override
 * drawing, keys, ticks and the accuracy and time getters, which return -1 here; scoring tables are
 * indexed by level - 1 and scaled by factors chosen from the current profile's fields 2, 3 and 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen {
	public GameCanvas canvas;

	public int originX;
	public int originY;
	
	public int[][] levelConfig;
	public int level; // 1 -> 10
	
	public int gameIndex;
	public int screenId;
	
	
	public long lastTime;
	public long startTime;
	public boolean active;
	public boolean initialized;
	public int[] results;
	public int[] resultLabels;
	public String[] resultUnits;
	public int[] ratingTargets;
	public int[] ratingScales;
	public int[] timeTargets;
	public int[] timeScales;
	/**
	 * Factor columns 0 to 3 scale rating target, rating scale, time target and time scale; three
	 * factors of 100 give 100 * 100 * 100 / 1000 = 1000, which the following division by 1000
	 * cancels.
	 */
	public int[][] ageFactors;
	public int[][] sexFactors;
	public int[][] studiesFactors;
	
	public GameScreen(GameCanvas canvas){
		this.canvas = canvas;
		this.active = false;
		this.initialized = false;
	}
	
	public final void setOrigin(int x, int y){
		this.originX = x;
		this.originY = y;
	}
	
	public void paint(Graphics g){
		
	}
	
	/**
	 * Draws a 3-pixel black frame inset by spriteRects[0][2] on each side, with a 1-pixel bar
	 * inside that shrinks from full width to none as actualTime goes from 0 to time; time must not
	 * be 0.
	 */
	public final void drawProgressBar(Graphics g, int time, int actualTime, int alertColor){
		g.setColor(0x000000);
		g.fillRect(this.canvas.spriteRects[0][2], this.canvas.topBarHeight - 5, this.canvas.getWidth() - (2*this.canvas.spriteRects[0][2]), 3);
		g.setColor(alertColor);
		g.fillRect(this.canvas.spriteRects[0][2]+1, this.canvas.topBarHeight - 5 + 1, (this.canvas.getWidth() - (2 * (this.canvas.spriteRects[0][2] + 1))) * (time - actualTime) / time, 1);
	}
	
	public void onLevelFinished(int action){
		
	}
	
	public void resetResults(){
		int k;
        for (System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX INIT-RESULTS XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXx"), k = 0; k < this.results.length; k++) 
        {
            this.results[k] = 0;
            System.out.println((new StringBuffer()).append("ResultsValue[").append(k).append("] = ").append(this.results[k]).toString());
        }
	}
	
	/**
	 * Only the first call loads the image pool for gameIndex, and later rounds reuse it.
	 */
	public void setLevel(int i){
		level = i;
		if (!initialized)
			canvas.loadPoolImages(gameIndex);
		initialized = true;
	}
	
	public final void update(long t){
		if (this.active)
			tick(t);
	}
	
	/**
	 * startTime follows lastTime only while canvas.paused is true, so the round clock that
	 * subclasses read, lastTime - startTime, stands still while paused and runs otherwise.
	 */
	public void tick(long t){
		if (canvas.paused)
            startTime += t - lastTime;
        lastTime = t;
	}
	
	public void start(long t){
		active = true;
		lastTime = t;
		startTime = t;
	}
	
	public void onKeyPressed(int keyCode){
		
	}
	
	public int getBoardWidth(){
		return 0;
	}
	
	public int getBoardHeight(){
		return 0;
	}
	public int getExactitude()
    {
        return -1;
    }
	public int getRawExactitude()
    {
        return -1;
    }
	
	public int getGameTime()
    {
        return -1;
    }

	 /**
	  * Gives 50000 when exactitude equals the scaled target / 1000 and moves 20 per thousandth of
	  * the scale: level 1 of the pair game with all factors 100 has i = 90000 and j = 8000, so
	  * exactitude 98 gives 20 * 1000 + 50000 = 70000. A zero scale gives 0.
	  */
	 public int getExactitudeScore()
	 {
	     int i = 0;
	     int j = 0;
	     i = ratingTargets[level - 1];
	     i *= ageFactors[Preferences.toFactorIndex(canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][2])][0] * sexFactors[canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][3]][0] * studiesFactors[canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][4]][0] / 1000;
	     i /= 1000;
	     
	     j = ratingScales[level - 1];
	     j *= ageFactors[Preferences.toFactorIndex(canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][2])][1] * sexFactors[canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][3]][1] * studiesFactors[canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][4]][1] / 1000;
	     j /= 1000;
	     if(j != 0)
			return 50000+20 * (1000 * (1000*getExactitude() - i) / j);
	     return 0;
	 }

	 /**
	  * Same shape with factor columns 2 and 3 and the sign flipped, so less time scores more:
	  * target 52000, scale 5200 and time 41600 give -20 * -2000 + 50000 = 90000.
	  */
	 public final int getTimeScore()
	 {
	     int i = 0;
	     int j = 0;

	     i = timeTargets[level - 1];
	     i *= ageFactors[Preferences.toFactorIndex(canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][2])][2] * sexFactors[canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][3]][2] * studiesFactors[canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][4]][2] / 1000;
	     i /= 1000;

	     j = timeScales[level - 1];
	     j *= ageFactors[Preferences.toFactorIndex(canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][2])][3] * sexFactors[canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][3]][3] * studiesFactors[canvas.midlet.pref.profileFields[canvas.midlet.pref.currentProfile][4]][3] / 1000;
	     j /= 1000;
	     if (j != 0) return 50000 + -20 * (1000 * (getGameTime() - i) / j);
		 return 0;
	  }
	 
	 /**
	  * E = 70000 and T = 50000 give 1000 - 466 = 534, 534 * 50000 / 1000 = 26700, 12 * 26700 /
	  * 1000 = 320, so 70000 * 920 / 1000 = 64400, which is then clamped to 0 to 100000.
	  */
	 public int getScore(){
		 System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++");
		 System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++");
		 System.out.println("GetScore() : "+(getExactitudeScore() * (600 + (12 * ((1000 - (getExactitudeScore() / 150)) * getTimeScore() / 1000) / 1000)) / 1000));
		 System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++");
		 System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++");
	     int i = getExactitudeScore() * (600 + (12 * ((1000 - (getExactitudeScore() / 150)) * getTimeScore() / 1000) / 1000)) / 1000;
	      if(i < 0) return 0;
	      if(i > 100000) return 100000;
	      return i;
	  }
	  /**
	   * Scores above 1000 are divided by 1000, then time / 25 and exactitude / 10 index the
	   * tables, clamped: T = 90000 gives timeRatings[3] = 2 and E = 70000 gives
	   * performanceRatings[7] = 3, so 90 + 2 + 9 = 101. Results run 90 to 104, or 149 to 151 at
	   * raw exactitude 100.
	   */
	  public final int getRating(){
		  int performanceRatings[] = {0,1,1,2,2,2,2,3,3,4,4};
		  int timeRatings[] = {0,1,1,2,2};
		  
		  int i = getTimeScore();
		  i = (i > 1000) ? (i/1000) : i;
		  i = Math.max(0, Math.min(i/25, timeRatings.length - 1));
		  
		  if(getRawExactitude() == 100) return 149 + timeRatings[i];
		  
		  int j = getExactitudeScore();
		  j = (j > 1000) ? (j/1000) : j;
		  j = Math.max(0, Math.min(j/10, performanceRatings.length - 1));
		  
		  return 90 + timeRatings[i] + 3*performanceRatings[j];
	  }
}
