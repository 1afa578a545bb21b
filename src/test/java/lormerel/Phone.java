package lormerel;

import java.io.File;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real RLMIDlet in MicroEmulator's headless runtime, with its record store
// in target/, and works its canvas as the phone's keys and screen would.
class Phone {

	static final int KEY_SOFT_LEFT = -6, KEY_SOFT_RIGHT = -7, KEY_LEFT = -3, KEY_RIGHT = -4;
	static final File HOME = new File("target/phone-home").getAbsoluteFile();

	static {
		// Set before MicroEmulator starts, so its file record store lands under target/phone-home.
		System.setProperty("user.home", HOME.getPath());
	}

	interface Condition {
		boolean holds();
	}

	RLMIDlet midlet;
	GameCanvas canvas;

	// a phone whose record store is new
	static Phone fresh() {
		wipe(new File(HOME, ".microemulator"));
		return start();
	}

	static Phone start() {
		Phone p = new Phone();
		// Each start runs a new MIDlet; the wait below ends once its menu exists.
		Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "lormerel.RLMIDlet"});
		p.midlet = (RLMIDlet) MIDletBridge.getCurrentMIDlet();
		until(new Condition() {
			public boolean holds() {
				return p.midlet.mainMenu != null;
			}
		});
		p.canvas = p.midlet.menuScreen;
		sleep(200);
		return p;
	}

	static Phone atMenu() {
		return fresh().toMenu();
	}

	// from the title past the press-a-key screen to the menu
	Phone toMenu() {
		press('5');
		press('2');
		return this;
	}

	// the old timer sleeps instead of spinning, so that the next start has the cores
	void off() {
		canvas.timer.paused = false;
		canvas.timer.tickInterval = 1000;
	}

	Phone restart() {
		midlet.quit();
		// The old MIDlet quits and its timer is slowed before the new one starts.
		off();
		return start();
	}

	void press(int key) {
		// Held 120 ms, then 120 ms more before the next key.
		canvas.keyPressed(key);
		sleep(120);
		canvas.keyReleased(key);
		sleep(120);
	}

	void press(int key, int times) {
		for (int i = 0; i < times; i++) press(key);
	}

	// the screen as the canvas paints it now
	Image screen() {
		Image img = Image.createImage(176, 208);
		canvas.paint(img.getGraphics());
		return img;
	}

	static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops alpha, so colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}

	// columns of a row that hold the font's white
	static int whiteIn(Image img, int y) {
		int n = 0;
		for (int x = 0; x < 176; x++) if (pixel(img, x, y) == 0xffffff) n++;
		return n;
	}

	// the match is moved on by the test alone: the timer stops painting
	void holdClock() {
		canvas.timer.paused = true;
		sleep(300);
	}

	// one repaint of the match, as the timer would make
	void frame() {
		midlet.engine.paint(Image.createImage(176, 208).getGraphics());
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) frame();
	}

	// GameScreen is in state s
	static Condition inState(final int s) {
		return new Condition() {
			public boolean holds() {
				return GameScreen.state == s;
			}
		};
	}

	static void until(Condition c) {
		// Polls every 20 ms and fails after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	private static void wipe(File f) {
		File[] in = f.listFiles();
		// Children first, so each folder is empty when deleted; a missing folder lists null and is
		// skipped.
		if (in != null) for (int i = 0; i < in.length; i++) wipe(in[i]);
		f.delete();
	}
}
