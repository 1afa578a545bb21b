/*
 * Full-screen canvas that hands painting and key presses to the main menu while screenId is 0 and
 * to the game engine while it is 1, dropping any exception either one throws. After every paint,
 * even a failed one, it flips GameScreen.blink, which the menu reads to blink its prompt. Key
 * releases reach the engine only on screen 1.
 */
package lormerel;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas
{
    private RLMIDlet midlet;
    public CountdownTimer timer;
    public byte screenId;
	
    public GameCanvas(final RLMIDlet m)
    {
        midlet = m;
        screenId = 0;
        timer = new CountdownTimer(this, (short)75);
    }
	
    protected final void paint(final Graphics g)
    {
        try
        {
            switch(this.screenId)
            {
                case 0:
                    midlet.mainMenu.render(g);
                    break;
                case 1:
                    midlet.engine.paint(g);
                    break;
            }
        }
        catch (Exception e) {}
        
        GameScreen.blink = !GameScreen.blink;
    }
	
    protected final void keyPressed(final int k)
    {
        try
        {
            switch(this.screenId)
            {
                case 0:
                    midlet.mainMenu.handleKey(k);
                break;
                case 1:
                    midlet.engine.handleKey(k);
                break;
            }
        }
        catch (Exception e) {}
    }
    
    /**
     * Returns the game action for a raw key code; MainMenu compares it with the Canvas constants
     * UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8.
     */
    protected final int handleKey(final int k)
    {
        return this.getGameAction(k);
    }

    protected final void keyReleased(final int k)
    {
        if(screenId == 1)
        {
            midlet.engine.onKeyDown(k);
        }
    }
}
