/*
 * Drives the challenge on a simulated phone. Each test enters it from the main menu, steps frames
 * and feeds key events straight to the GameScreen. It then checks Match's and the engine's public
 * state, the stored best score and pixels of the painted screen. Shots are aimed by waiting for
 * the moving bars to reach given pitchX and pitchY values; Match.shoot scores only when pitchX is
 * within 2 of 10 and pitchY is in 12..24.
 */
package lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class ChallengeTest {

	private Phone phone;
	private GameScreen engine;

	@After
	public void off() {
		if (phone != null) phone.off();
	}

	/**
	 * Menu item 2 starts the challenge, with the user holding the ball at spot 0 and 2:30 on the
	 * clock.
	 */
	private void challenge(Phone p) {
		phone = p;
		phone.press('6');
		assertEquals(2, phone.midlet.mainMenu.menuIndex);
		phone.press('5');
		engine = phone.midlet.engine;
		assertTrue(GameScreen.challengeMode);
		assertEquals(5, GameScreen.state);
		assertEquals(1, phone.canvas.screenId);
		assertEquals(0, Match.formation);
		assertEquals(0, Match.teamStates[2]);
		assertEquals(2, phone.canvas.timer.minutes);
		assertEquals(30, phone.canvas.timer.seconds);
	}

	// 5 stops the aim at x, 5 again the power at y, and he shoots
	private void shoot(int x, int y) {
		while (GameScreen.pitchX != x) phone.frame();
		engine.onValue('5');
		engine.onKeyDown('5');
		assertEquals(1, GameScreen.pitchPhase);
		while (GameScreen.pitchY != y) phone.frame();
		// onValue then onKeyDown makes a press and a release. The second press leaves the user
		// charging (state 11), and its release launches the shot.
		engine.onValue('5');
		assertEquals(11, Match.teamStates[0]);
		engine.onKeyDown('5');
		phone.frame();
		assertEquals(13, Match.teamStates[2]);
		while (Match.teamStates[2] == 13) phone.frame();
	}

	// the basket's restart, the ball back in his hands at the next spot
	private void nextSpot() {
		assertEquals(16, Match.teamStates[2]);
		// Bounded at 100 frames, so a restart that never comes fails at the assert.
		for (int i = 0; i < 100 && Match.teamStates[2] != 0; i++) phone.frame();
		assertEquals(0, Match.teamStates[2]);
		assertEquals(0, GameScreen.pitchPhase);
	}

	private void toTheResult() {
		for (int i = 0; i < 100 && GameScreen.state == 5; i++) phone.frame();
		assertEquals(10, GameScreen.state);
	}

	@Test
	public void aChallengeToItsResultAndANewRecord() {
		challenge(Phone.atMenu());
		phone.holdClock();
		// (10, 16) lies inside both bands: one point and the next spot.
		shoot(10, 16);
		assertEquals(1, engine.homeScore);
		nextSpot();
		assertEquals(1, Match.formation);
		// A pitchX of 0 is 10 off, so the ball bounces off the rim and the challenge ends at once.
		shoot(0, 16);
		assertEquals(17, Match.teamStates[2]);
		assertTrue(engine.timeUp);
		toTheResult();
		// One point beats the stored best, so state 11 comes before the menu.
		phone.press('6');
		assertEquals("a new record", 11, GameScreen.state);
		phone.press('6');
		assertEquals(2, phone.midlet.mainMenu.state);

		// records, shown in the menu from now on, and after the MIDlet starts again
		phone = phone.restart().toMenu();
		// From item 1, pressing 4 wraps to 9 and then reaches 8, which is shown now that a record
		// exists.
		phone.press('4', 2);
		assertEquals(8, phone.midlet.mainMenu.menuIndex);
		phone.press('5');
		assertEquals(6, phone.midlet.mainMenu.state);
		assertEquals(1, phone.midlet.mainMenu.challengeRecord);
		phone.press('4');
		assertEquals(2, phone.midlet.mainMenu.state);
	}

	@Test
	public void aPowerOutsideItsBandMisses() {
		challenge(Phone.atMenu());
		phone.holdClock();
		// A pitchY of 36 lies past 24.
		shoot(10, 36);
		assertEquals(17, Match.teamStates[2]);
		assertEquals(0, engine.homeScore);
	}

	@Test
	public void theSpotsGoRoundToTheCornerWithTheBarOnTheLeft() {
		challenge(Phone.atMenu());
		phone.holdClock();
		// Four baskets take the user through spots 1 to 4, each at a new x.
		for (int spot = 1; spot <= 4; spot++) {
			int x = Match.positions[0];
			shoot(10, 20);
			nextSpot();
			assertEquals(spot, Match.formation);
			assertTrue(x != Match.positions[0]);
		}
		assertEquals(4, engine.homeScore);
		while (GameScreen.pitchX != 10) phone.frame();
		engine.onValue('5');
		engine.onKeyDown('5');
		// With the bars shown at the fifth spot, row 170 must hold the red mark left of centre.
		Image img = Image.createImage(176, 208);
		engine.paint(img.getGraphics());
		int red = -1;
		for (int x = 0; x < 176; x++) if (Phone.pixel(img, x, 170) == 0xff0000) red = x;
		assertTrue("the power bar on the left", red >= 0 && red < 88);
	}

	@Test
	public void theClockEndsItAndNoBetterScoreKeepsTheRecord() {
		challenge(Phone.atMenu());
		// With a best of 3 stored in slot 5, a result of 0 goes straight back to the menu and
		// leaves the stored value as it was.
		SaveData.writeInt(5, 3);
		phone.canvas.timer.minutes = 0;
		phone.canvas.timer.seconds = 1;
		Phone.until(Phone.inState(10));
		assertFalse(phone.canvas.timer.counting);
		phone.press('6');
		assertEquals(2, phone.midlet.mainMenu.state);
		assertEquals(3, SaveData.readInt(5));
	}
}
