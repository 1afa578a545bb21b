/*
 * Checks start-up and the main menu on a simulated phone. The tests cover the loading splash, the
 * title screen and its key, moving over menu items, help pages, the controls screen, the sound
 * switch kept across a restart, the scrolling credits, the exit confirmation and how an
 * AnimatedSprite cuts and centres a frame. Screens are checked by sampling pixels, or by counting
 * white pixels in one row of a captured image.
 */
package lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	private Phone phone;

	@After
	public void off() {
		if (phone != null) phone.off();
	}

	@Test
	public void loadingTitleAndPressAKey() {
		phone = Phone.fresh();
		Image loading = Image.createImage(176, 208);
		// The loading canvas is painted straight into an image, and its centre must show the
		// splash.
		new LoadingCanvas(phone.midlet).paint(loading.getGraphics());
		assertEquals(0x3c1446, Phone.pixel(loading, 88, 104)); // the splash
		// Loading is over when the game canvas becomes the current display.
		Phone.until(new Phone.Condition() {
			public boolean holds() {
				return Display.getDisplay(phone.midlet).getCurrent() == phone.canvas;
			}
		});
		assertEquals(0x0a5028, Phone.pixel(phone.screen(), 88, 104)); // the title

		// 4 does nothing on the title; 5 moves on, and then any key, such as 9, reaches the menu.
		phone.press('4');
		assertEquals(0, phone.midlet.mainMenu.state);
		phone.press('5');
		assertEquals(1, phone.midlet.mainMenu.state);
		boolean shown = false, hidden = false;
		// Ten samples of row 106 must catch the text both drawn and hidden.
		for (int i = 0; i < 10; i++) {
			if (Phone.whiteIn(phone.screen(), 106) > 0) shown = true;
			else hidden = true;
		}
		assertTrue("the text blinks", shown && hidden);
		phone.press('9');
		assertEquals(2, phone.midlet.mainMenu.state);
	}

	@Test
	public void menuMovesOverTheEnabledItemsOnly() {
		phone = Phone.atMenu();
		MainMenu menu = phone.midlet.mainMenu;
		assertEquals(1, menu.menuIndex);
		// Moving right skips items 6 and 8 and wraps from 9 to 1, with the three right keys taking
		// turns.
		int[] right = {2, 3, 4, 5, 7, 9, 1};
		int[] keys = {'6', Phone.KEY_RIGHT, Phone.KEY_SOFT_RIGHT};
		for (int i = 0; i < right.length; i++) {
			phone.press(keys[i % 3]);
			assertEquals(right[i], menu.menuIndex);
		}
		// Left goes back over the same items.
		phone.press('4');
		assertEquals(9, menu.menuIndex);
		phone.press(Phone.KEY_LEFT);
		assertEquals(7, menu.menuIndex);
		phone.press(Phone.KEY_SOFT_LEFT);
		assertEquals(5, menu.menuIndex);
		assertEquals(2, menu.state);
	}

	@Test
	public void helpInPages() {
		phone = Phone.atMenu();
		MainMenu menu = phone.midlet.mainMenu;
		// Six lines a page, so rounding the line count up gives the page count.
		int pages = (MainMenu.splitText(new String(GameScreen.resources.records[27])).size() + 5) / 6;
		assertTrue(pages > 1);
		phone.press('6', 2);
		phone.press('5');
		assertEquals(3, menu.state);
		// The number of white pixels in row 37 tells one page from another.
		int first = Phone.whiteIn(phone.screen(), 37);
		phone.press('6');
		assertTrue("the next page", first != Phone.whiteIn(phone.screen(), 37));
		phone.press('4');
		assertEquals(first, Phone.whiteIn(phone.screen(), 37));
		phone.press('6', pages - 1);
		assertEquals(3, menu.state);
		// 6 on the last page leaves help.
		phone.press('6');
		assertEquals(2, menu.state);
	}

	@Test
	public void controls() {
		phone = Phone.atMenu();
		phone.press('6', 3);
		phone.press('5');
		assertEquals(4, phone.midlet.mainMenu.state);
		Image img = phone.screen();
		// Seven text rows, one every 20 px from y 28.
		for (int y = 28; y <= 148; y += 20) assertTrue("line at " + y, Phone.whiteIn(img, y) > 20);
		phone.press('4');
		assertEquals(2, phone.midlet.mainMenu.state);
	}

	@Test
	public void soundIsKeptInTheRecordStore() {
		phone = Phone.atMenu();
		phone.press('6', 4);
		assertEquals(5, phone.midlet.mainMenu.menuIndex);
		boolean on = SaveData.soundOn;
		int label = Phone.whiteIn(phone.screen(), 111);
		phone.press('5');
		assertEquals(!on, SaveData.soundOn);
		assertTrue("the label changes", label != Phone.whiteIn(phone.screen(), 111));

		SaveData.soundOn = on; // as a new start finds it, before the store is read
		phone = phone.restart();
		// The restart reads the toggled value back from the store.
		assertEquals(!on, SaveData.soundOn);
		phone.toMenu().press('6', 4);
		phone.press('5');
		assertEquals(on, SaveData.soundOn);
	}

	@Test
	public void creditsScrollUp() {
		phone = Phone.atMenu();
		phone.press('4', 2);
		assertEquals(7, phone.midlet.mainMenu.menuIndex);
		phone.press('5');
		assertEquals(5, phone.midlet.mainMenu.state);
		// topText is the first row holding white text, and after a second it must be higher.
		int top = topText(phone.screen());
		Phone.sleep(1000);
		assertTrue("the rows scroll up", topText(phone.screen()) < top);
		phone.press('4');
		assertEquals(2, phone.midlet.mainMenu.state);
	}

	@Test
	public void exitAsksThenEnds() {
		phone = Phone.atMenu();
		// 4 from item 1 wraps to 9, exit, which asks first in state 11.
		phone.press('4');
		phone.press('5');
		assertEquals(11, phone.midlet.mainMenu.state);
		phone.press('4');
		assertEquals(2, phone.midlet.mainMenu.state);
		phone.press('5');
		// 6 confirms, and the MIDlet is gone.
		phone.press('6');
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof RLMIDlet);
	}

	@Test
	public void aSpriteIsCutFromItsRowAndCentredOnce() {
		phone = Phone.fresh();
		// the court as a sheet of 10x20 frames, one a row: frame 7 lies at y 140
		AnimatedSprite sheet = new AnimatedSprite("cancha", 8, 0, 0, 1, 10, 20, false, null, null);
		Image img = Image.createImage(176, 208);
		// Frame 7 drawn at 0,0 shows the court colour.
		sheet.draw(img.getGraphics(), 7, 0, 0, 0, false);
		assertEquals(0x966e3c, Phone.pixel(img, 5, 10));
		// Centred at 100,100, frame 0 covers x 95..104 and y 90..109. So 104,109 shows court,
		// while 94,89 keeps the new image's white.
		sheet.draw(img.getGraphics(), 0, 100, 100, 0, true);
		assertEquals(0x966e3c, Phone.pixel(img, 104, 109));
		assertEquals(0xffffff, Phone.pixel(img, 94, 89));
	}

	private static int topText(Image img) {
		for (int y = 0; y < 190; y++) if (Phone.whiteIn(img, y) > 0) return y;
		// 208, below the screen, when no row holds text.
		return 208;
	}
}
