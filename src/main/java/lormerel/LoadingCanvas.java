/*
 * Full-screen canvas that paints the 176x208 screen black and then the MIDlet's splash, while
 * startLoading runs the MIDlet's initGame on a new thread.
 */
package lormerel;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

// Shown while the game loads
public class LoadingCanvas extends FullCanvas implements Runnable {

	private final RLMIDlet midlet;

	public LoadingCanvas(final RLMIDlet m) {
		midlet = m;
	}

	public final void startLoading() {
		new Thread(this).start();
	}

	public void run() {
		midlet.initGame();
	}

	protected final void paint(final Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		midlet.loadSplash();
		midlet.drawSplash(g);
	}
}
