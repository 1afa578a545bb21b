/*
 * Plays tournament matches through Phone. Each test chooses a rival and a match length from the
 * menu, then wins rounds by cutting the clock to one second and forcing a lead in the second half.
 * It then checks the round, the rival index, save flag 1 and where the menu lands. The phone is
 * kept in a field so that the @After step can set its timer to sleep.
 */
package lormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class TournamentTest {

	private Phone phone;

	@After
	public void off() {
		// This is null when a test failed before Phone.atMenu returned.
		if (phone != null) phone.off();
	}

	// from the VS screen: both halves, won, to the team screen and past it
	private void winRound() {
		phone.press('6');
		assertEquals(5, GameScreen.state);
		for (int half = 1; half <= 2; half++) {
			// Setting the home score to 20 before the second half ends makes the match a win,
			// whatever was played.
			if (half == 2) phone.midlet.engine.homeScore = 20;
			// One second left, so each half ends at once; the test waits for state 9 and then
			// presses 6 three times.
			phone.canvas.timer.minutes = 0;
			phone.canvas.timer.seconds = 1;
			Phone.until(Phone.inState(9));
			phone.press('6', 3);
		}
		assertEquals(6, GameScreen.state);
		phone.press('6');
	}

	// Play against the rival chosen with that many presses of up, for one or two minutes
	private void play(int ups, int minutes) {
		phone = Phone.atMenu();
		phone.press('5');
		phone.press('2', ups);
		phone.press('6');
		// One press of up for each minute above one: 1 minute gives none, 2 minutes give one.
		phone.press('2', minutes - 1);
		phone.press('6');
		assertEquals(14, phone.midlet.mainMenu.state);
		assertFalse(GameScreen.friendlyMatch);
	}

	@Test
	public void aWinLeadsToTheNextRound() {
		play(0, 1);
		winRound();
		assertEquals(0, phone.canvas.screenId);
		assertEquals(14, phone.midlet.mainMenu.state);
		assertEquals(2, GameScreen.round);
		assertEquals(2, GameScreen.teamIndexes[1]);
		assertTrue(SaveData.readFlag(1));

		phone.press('6');
		assertEquals(1, phone.canvas.screenId);
		assertEquals(5, GameScreen.state);
		assertEquals(2, GameScreen.teamIndexes[1]);
	}

	@Test
	public void continueBringsBackTheSavedRound() {
		play(0, 2);
		assertEquals("two minutes", 2, phone.midlet.engine.matchMinutes);
		winRound();

		// The record store under target/ survives the restart, so the saved round should return.
		phone = phone.restart().toMenu();
		assertEquals(0, phone.midlet.mainMenu.menuIndex);

		// a challenge first, to its end
		phone.press('6', 2);
		phone.press('5');
		assertTrue(GameScreen.challengeMode);
		phone.canvas.timer.minutes = 0;
		phone.canvas.timer.seconds = 1;
		Phone.until(Phone.inState(10));
		phone.press('6');
		assertEquals(0, phone.midlet.mainMenu.menuIndex);
		phone.press('5');
		assertEquals(14, phone.midlet.mainMenu.state);
		assertEquals(2, GameScreen.round);
		assertEquals(2, GameScreen.teamIndexes[1]);
		phone.press('6');
		assertEquals(5, GameScreen.state);
		assertFalse("a match, not the challenge", GameScreen.challengeMode);
		assertEquals(2, phone.canvas.timer.minutes);
	}

	@Test
	public void theFourthWinCrownsTheChampion() {
		// Three ups start at round 4, so one win ends the tournament.
		play(3, 1);
		assertEquals(4, GameScreen.round);
		winRound();
		assertEquals(1, phone.canvas.screenId);
		assertEquals(4, GameScreen.state);
		phone.press('6');
		assertEquals(2, phone.midlet.mainMenu.state);
		assertFalse(MainMenu.menuEnabled[0]);
		assertFalse(SaveData.readFlag(1));
	}
}
