/*
 * Plays matches against the first rival on a simulated phone and checks Match's rules through its
 * public static arrays. The tests cover moving, scoring two or three, missing into a rebound,
 * steals, the shot clock, going out, the end of a half and the pause menu. Most tests start from
 * kickOff, which seeds Match's random so the odds in shoot and steal come out the same each run.
 * kickOff also parks the rival far off with a long wait, so only the test moves the game on.
 */
package lormerel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MatchTest {

	private Phone phone;
	private GameScreen engine;

	@After
	public void off() {
		if (phone != null) phone.off();
	}

	// Play against the first rival, one minute a half
	private void play(Phone p) {
		phone = p;
		// Three menu steps (states 12, 13, 14) lead into the match, in round 1.
		phone.press('5');
		assertEquals(12, phone.midlet.mainMenu.state);
		phone.press('6');
		assertEquals(13, phone.midlet.mainMenu.state);
		phone.press('6');
		assertEquals(14, phone.midlet.mainMenu.state);
		phone.press('6');
		engine = phone.midlet.engine;
		assertEquals(1, phone.canvas.screenId);
		assertEquals(5, GameScreen.state);
		assertEquals(1, GameScreen.round);
	}

	// the kick-off, moved on by the test alone; the rival waits
	private void kickOff() {
		play(Phone.atMenu());
		phone.holdClock();
		Match.random = new Random(3);
		// A 10000-frame wait keeps the rival still. At x 0, depth 0 it is 320 from the user's
		// kick-off x, beyond a steal's reach of 128.
		Match.countdown = 10000;
		Match.positions[1] = 0;
		Match.limits[1] = 0;
	}

	private void shootFrom(int x, int depth, int power) {
		Match.positions[0] = (short) x;
		Match.limits[0] = (short) depth;
		phone.frame();
		assertEquals(0, Match.teamStates[2]);
		engine.onValue('5');
		assertEquals(11, Match.teamStates[0]);
		// Each frame with 5 held adds one to kickPower. The frame after the release starts the
		// jump (20) and the shot (13).
		phone.frames(power);
		assertEquals(power, Match.kickPower);
		engine.onKeyDown('5');
		phone.frame();
		assertEquals(20, Match.teamStates[0]);
		assertEquals(13, Match.teamStates[2]);
	}

	private void framesUntil(Phone.Condition c) {
		// At most 400 frames, after which the condition must hold.
		for (int i = 0; i < 400 && !c.holds(); i++) phone.frame();
		assertTrue(c.holds());
	}

	private final Phone.Condition landed = new Phone.Condition() {
		public boolean holds() {
			return Match.teamStates[2] != 13;
		}
	};

	@Test
	public void aWholeMatchToTheResult() {
		play(Phone.atMenu());
		assertEquals(0, Match.teamStates[2]);
		int x = Match.positions[0];
		phone.press('6');
		assertTrue("the held key moves him", Match.positions[0] > x);
		x = Match.positions[0];
		Phone.sleep(300);
		assertEquals("and stops when let go", x, Match.positions[0]);
		for (int half = 1; half <= 2; half++) {
			phone.canvas.timer.minutes = 0;
			phone.canvas.timer.seconds = 1;
			Phone.until(Phone.inState(9));
			assertEquals(half, engine.stage);
			phone.press('6', 3);
			if (half == 1) assertEquals("the rival's kick-off", 1, Match.teamStates[2]);
		}
		assertEquals(6, GameScreen.state);
		phone.press('6');
		assertEquals(3, GameScreen.state);
		phone.press('6');
		assertEquals(0, phone.canvas.screenId);
		assertEquals(2, phone.midlet.mainMenu.state);
	}

	@Test
	public void aBasketScoresAndShowsItsPanel() {
		kickOff();
		// Distance 400 asks for power 2 + 400/128 = 5, so a power of 5 scores unless r is 9, and
		// under 960 it counts two.
		shootFrom(1216, 600, 5);
		framesUntil(landed);
		assertEquals(16, Match.teamStates[2]);
		assertEquals(2, engine.homeScore);
		assertTrue(GameScreen.showTeamPanel);
		assertEquals(0, Match.side);
		assertEquals(1, engine.basketsRecord[0]);
		assertEquals(1, engine.shotsRecord[0]);
		assertEquals(-1, Match.activeIndex);
		// The clock stops for the restart.
		assertFalse(phone.canvas.timer.counting);

		// the restart pass back to the scorer, then the clock runs again
		framesUntil(new Phone.Condition() {
			public boolean holds() {
				return Match.teamStates[2] == 0;
			}
		});
		assertEquals(0, Match.activeIndex);
		assertTrue(phone.canvas.timer.counting);
		// give restarts the shot clock at 24 on the catch.
		assertEquals(24, phone.canvas.timer.ticksLeft);
	}

	@Test
	public void fromAfarABasketScoresThree() {
		kickOff();
		// From x 616 the distance is 1000, past 960, and it asks for power 2 + 7 = 9.
		shootFrom(616, 600, 9);
		assertTrue(Match.lit);
		framesUntil(landed);
		assertEquals(3, engine.homeScore);
		assertEquals(1, engine.triplesRecord[0]);
	}

	@Test
	public void aShotWithTheWrongPowerMissesIntoARebound() {
		kickOff();
		// Power 9 where 5 is asked gives 9 − 2·4·4, below 0: a sure miss.
		shootFrom(1216, 600, 9);
		framesUntil(landed);
		assertEquals(17, Match.teamStates[2]);
		assertEquals(0, engine.homeScore);
		// Ending the rival's wait lets either player chase the loose ball.
		Match.countdown = 0;
		framesUntil(new Phone.Condition() {
			public boolean holds() {
				return Match.teamStates[2] < 2;
			}
		});
		assertEquals(1, engine.reboundsRecord[Match.teamStates[2]]);
		assertEquals(24, phone.canvas.timer.ticksLeft);
	}

	@Test
	public void theKeysMoveThePlayerAndZeroRuns() {
		kickOff();
		int x = Match.positions[0], depth = Match.limits[0];
		engine.onValue('6');
		phone.frame();
		// One frame with 6 held moves him 24, that is 3 px.
		assertEquals(x + 24, Match.positions[0]);
		// 3 moves right and up at once.
		engine.onValue('3');
		phone.frame();
		assertEquals(x + 48, Match.positions[0]);
		assertEquals(depth - 24, Match.limits[0]);
		// 0 doubles the step to 48, so 8 takes him from depth − 24 to depth + 24; releasing 8 then
		// stops him.
		engine.handleKey('0');
		engine.onValue('8');
		phone.frame();
		assertEquals(depth + 24, Match.limits[0]);
		engine.onKeyDown('8');
		phone.frame();
		assertEquals(depth + 24, Match.limits[0]);
	}

	@Test
	public void stealsTakeTheBallWhenClose() {
		kickOff();
		// the user's 5 next to the rival with the ball
		Match.teamStates[2] = 1;
		Match.positions[1] = (short) (Match.positions[0] + 64);
		Match.limits[1] = Match.limits[0];
		// Each round is a fresh press and release, each with a 40% chance to steal.
		for (int i = 0; i < 20 && Match.teamStates[2] == 1; i++) {
			engine.onValue('5');
			phone.frame();
			engine.onKeyDown('5');
			phone.frame();
		}
		assertEquals(0, Match.teamStates[2]);
		assertEquals(1, engine.stealsRecord[0]);

		// 5 away from him does nothing
		Match.teamStates[2] = 1;
		// 400 is far past the 128 reach.
		Match.positions[1] = (short) (Match.positions[0] + 400);
		for (int i = 0; i < 20; i++) {
			engine.onValue('5');
			phone.frame();
			engine.onKeyDown('5');
			phone.frame();
		}
		assertEquals(1, Match.teamStates[2]);

		// the rival, once its wait is over, next to the user with the ball
		Match.teamStates[2] = 0;
		Match.positions[1] = (short) (Match.positions[0] + 64);
		// Once its wait is cleared, the rival steals with 2% a frame in round 1.
		Match.countdown = 0;
		framesUntil(new Phone.Condition() {
			public boolean holds() {
				return Match.teamStates[2] == 1;
			}
		});
		assertEquals(1, engine.stealsRecord[1]);
	}

	@Test
	public void theShotClockLosesTheBall() {
		kickOff();
		// With the shot clock at 0 and the ball held, the ball goes to the rival, and menuIndex
		// names the team that lost it.
		phone.canvas.timer.ticksLeft = 0;
		phone.frame();
		assertEquals(1, Match.teamStates[2]);
		assertEquals(0, engine.menuIndex);
		assertTrue(GameScreen.showTimePanel);
		assertEquals(24, phone.canvas.timer.ticksLeft);
	}

	@Test
	public void goingOutOfTheCourtLosesTheBall() {
		kickOff();
		// x 8 minus one step of 24 is -16, outside the court; keepInside puts him back at 0.
		Match.positions[0] = 8;
		engine.onValue('4');
		phone.frame();
		assertEquals(1, Match.teamStates[2]);
		assertEquals(0, Match.mode);
		assertTrue(GameScreen.showScorePanel);
		assertEquals(1, engine.outsRecord[0]);
		assertEquals(0, Match.positions[0]);
	}

	@Test
	public void theHalfEndsOnlyOnceTheBallIsSettled() {
		kickOff();
		shootFrom(1216, 600, 9);
		// Time runs out while the shot is in the air.
		phone.canvas.timer.minutes = 0;
		phone.canvas.timer.seconds = 0;
		phone.frames(3);
		assertTrue(engine.timeUp);
		assertEquals(5, GameScreen.state);
		// finished blocks the keys, but the ball must still come down before the half ends.
		engine.onValue('6');
		int x = Match.positions[0];
		phone.frame();
		assertEquals("the keys do nothing", x, Match.positions[0]);
		framesUntil(Phone.inState(9));
		// Settled means held or loose.
		assertTrue(Match.teamStates[2] <= 2);
		assertEquals(1, engine.stage);
	}

	@Test
	public void thePauseMenu() {
		play(Phone.atMenu());
		Match.teamStates[2] = 1; // the rival has the ball and runs
		Match.countdown = 0;
		// Soft right pauses the match: state 0 and a stopped clock.
		phone.press(Phone.KEY_SOFT_RIGHT);
		assertEquals(0, GameScreen.state);
		assertFalse(phone.canvas.timer.counting);
		short[] x = (short[]) Match.positions.clone(), depth = (short[]) Match.limits.clone(), height = (short[]) Match.offsets.clone();
		// A second later nothing has moved, since Match.update runs only in state 5.
		Phone.sleep(1000);
		assertArrayEquals("the match stands behind the menu", x, Match.positions);
		assertArrayEquals(depth, Match.limits);
		assertArrayEquals(height, Match.offsets);
		assertEquals(0, engine.homeScore + engine.awayScore);
		phone.press('5');
		assertEquals("continue", 5, GameScreen.state);
		assertTrue(phone.canvas.timer.counting);
		Phone.sleep(300);
		assertFalse("and moves on", Arrays.equals(x, Match.positions) && Arrays.equals(height, Match.offsets));

		phone.press(Phone.KEY_SOFT_LEFT);
		boolean sound = SaveData.soundOn;
		// 6 and 4 move through the pause menu and 5 picks an item. The tests pick sound first,
		// then exit, which asks in state 7, then leave, which asks in state 8; 4 answers no.
		phone.press('6');
		phone.press('5');
		assertEquals(!sound, SaveData.soundOn);
		phone.press('6', 2);
		phone.press('5');
		assertEquals("exit asks", 7, GameScreen.state);
		phone.press('4');
		assertEquals(0, GameScreen.state);
		phone.press('4');
		phone.press('5');
		assertEquals("leave asks", 8, GameScreen.state);
		phone.press('4');
		assertEquals(0, GameScreen.state);
		phone.press('5');
		phone.press('6');
		assertEquals(0, phone.canvas.screenId);
		assertEquals(2, phone.midlet.mainMenu.state);

		// A second match is opened, and its exit is confirmed to the end of the MIDlet.
		play(phone);
		phone.press(Phone.KEY_SOFT_LEFT);
		phone.press('4');
		phone.press('5');
		assertEquals(7, GameScreen.state);
		phone.press('6');
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof RLMIDlet);
	}

	@Test
	public void leavingInTheSecondHalfThenTheChallengePlays() {
		play(Phone.atMenu());
		phone.canvas.timer.minutes = 0;
		phone.canvas.timer.seconds = 0;
		Phone.until(Phone.inState(9));
		phone.press('6', 3);
		assertEquals(1, engine.stage);
		// Leaving from the pause menu in the second half returns to the main menu, where the
		// challenge then starts and draws its court.
		phone.press(Phone.KEY_SOFT_RIGHT);
		phone.press('6', 2);
		phone.press('5');
		assertEquals(8, GameScreen.state);
		phone.press('6');
		assertEquals(2, phone.midlet.mainMenu.state);
		phone.press('6');
		phone.press('5');
		assertTrue(GameScreen.challengeMode);
		assertEquals(5, GameScreen.state);
		assertEquals("the court", 0x966e3c, Phone.pixel(phone.screen(), 4, 150));
	}
}
