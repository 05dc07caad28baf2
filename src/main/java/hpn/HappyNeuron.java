/*
 * Starts the application: the constructor stores the one instance in a static field and builds the
 * font and canvas. The first startApp shows the canvas, loads the language from the preferences,
 * lays out, loads images and starts the canvas thread, and later calls only resume. Pausing pauses
 * and silences the game, and quitApp saves the preferences before telling the platform the app is
 * done.
 */
package hpn;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameFont;
import unnamed.GameCanvas;
import unnamed.Preferences;

public class HappyNeuron extends MIDlet
{
	public static HappyNeuron instance;
	
	//Couleur en tout genre
	public int couleurCurseur = 0xddd47c;
	public int couleurFond = 0xf0ebc4;
	public int couleurTrait = 0x7d5a2b;
	
	public GameFont font;
	public Preferences pref = new Preferences();
	public GameCanvas MainCanvas;
	public boolean started;
	
	public HappyNeuron()
	{
		HappyNeuron.instance = this;
		this.font = new GameFont();
		this.MainCanvas = new GameCanvas(instance);
	}
	
	public void startApp() 
	{
		if (!started)
		{
			started = true;
			
			Display.getDisplay(this).setCurrent(this.MainCanvas);
			
			font.loadLanguage(pref.language);
			MainCanvas.initLayout();
			MainCanvas.loadMediumImages();
				
			MainCanvas.thread.start();
		}
		else
		{
			this.MainCanvas.resumeGame();
		}
	}
	
	public void pauseApp()
	{
		try
		{
			MainCanvas.pauseGame();
			MainCanvas.stopSound();
		}
		catch (Exception e)
		{
		
		}
	}

	public static void quitApp()
	{
		HappyNeuron midlet = HappyNeuron.instance;
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
		HappyNeuron.instance = null;
	}

	public void destroyApp(boolean flag)
	{
		this.pref.save();
	}

}
