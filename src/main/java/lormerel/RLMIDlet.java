/*
 * MIDlet entry point. On first start it shows a loading screen, and initGame later builds the save
 * data, menu canvas, game engine and main menu, then switches the display to the menu. The static
 * textData table and one SoundPlayer are shared with the engine. It also splits text at marker
 * characters and handles a splash image.
 */
package lormerel;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class RLMIDlet extends MIDlet {
	
	public Runtime runtime = Runtime.getRuntime();
	public GameCanvas menuScreen = null;
	public MainMenu mainMenu = null;
	public GameScreen engine = null;
	public SaveData state=null;
	
	Image splash=null;
    private final SoundPlayer soundPlayer;   
    /**
     * Loaded once when the class initialises, before any instance exists.
     */
    public static final DataTable textData = new DataTable ("/lormerel/dat/tx.dat",true);

    private LoadingCanvas loadingScreen; // shown while loading, released in initGame

	
	public RLMIDlet() {
		super();	
		this.soundPlayer= new SoundPlayer();
		loadingScreen= new LoadingCanvas(this);
	}
	
	public final void initGame() {

		this.state=new SaveData();
		
		menuScreen=new GameCanvas(this);
		engine =new GameScreen(this,RLMIDlet.textData,soundPlayer);
		mainMenu = new MainMenu(this,false);
	
		Display.getDisplay(this).setCurrent(menuScreen);
		menuScreen.screenId = 0;
		mainMenu.loadSettings();
		// Releases the loading screen once the menu is showing.
		loadingScreen=null;
	}
	
	public final void startApp() {
		// Runs only on first start. After initGame a screen is current and loadingScreen is null,
		// so resuming skips this.
		if(Display.getDisplay(this).getCurrent()==null) {
			Display.getDisplay(this).setCurrent(loadingScreen);
			loadingScreen.startLoading();
		}
	}

	public final void pauseApp() {}

	public final void destroyApp(boolean unconditional) {}

	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
	
	/**
	 * Returns chunks of about p characters, stepping back to the nearest 'd' and dropping it. For
	 * "abcdefgh" with p 5, index 5 'f' steps back to the 'd' at 3, giving "abc", and the rest,
	 * "efgh", is short enough to end the loop.
	 */
	public final Vector splitText(String t,int p) {
		
		byte sp=100;
		String td = new String();	
		Vector result=new Vector();
		int l=0,al=0;
		while (l<t.length()) {
			td="";
			// obtiene posicion de division del mensaje:
			al=l+p;

			if(al<t.length()-1) {
				// 'd' marks the possible break points in the text data
				while(t.charAt(al)!='d') al--;
			 
				td=t.substring(l,al);
				l=al+1;
			
			} else {
				td=t.substring(l,t.length());
				l=t.length();
			}
			result.addElement(td);
		}		
		return result;		
	}
	   
	// LOAD IMAGES:
	
	public final void loadSplash() {
		try {if (splash==null) splash=Image.createImage("/lormerel/png/ss2.png");} catch (Exception exc){}
	}
	public final void drawSplash (Graphics g) {
		// 88,104 is the midpoint of the 176 by 208 area that AnimatedSprite uses as its full clip.
		try {if (splash!=null) g.drawImage(splash,88,104,Graphics.VCENTER|Graphics.HCENTER);} catch (Exception exc){}
	}
	public final void unloadSplash() {
		try {if (splash!=null) splash=null;} catch (Exception exc){}
	}

}
