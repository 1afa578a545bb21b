/*
 * Drives one match screen and the pause, prompt, summary and score screens around it, switching on
 * the static state byte. handleKey turns raw key codes into digit codes and acts by state.
 * onKeyDown and onValue turn digits into the keyUp to keyFire flags and the challenge kick steps.
 * paint runs the state 5 match flow each frame, draws the scrolled pitch for some states, and
 * always finishes with drawState for the current state's own overlay. All text is drawn by
 * drawText as arrays of glyph indices into the alphabet sprite, and numbers become two-digit
 * arrays through toDigits. Per-match counts live in two-element arrays, index 0 for home and 1 for
 * away, and a non-friendly home win adds them to stored totals through SaveData.
 */
package lormerel;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public class GameScreen implements ValueListener
{
	/**
	 * In challenge mode homeScore is also compared with stored record 5 and written there when
	 * higher.
	 */
	public int homeScore;
	public int awayScore;
	private boolean loaded;
	private boolean showExtraRow;
	/**
	 * Set when a fire value advances pitchPhase and cleared in onKeyDown and resetMatch, so one
	 * key press moves the challenge kick by at most one phase.
	 */
	private boolean kickArmed;
	/**
	 * Set when a friendly match ends with a home win, so drawResult picks the opponent-specific
	 * text instead of text 13; resetMatch clears it.
	 */
	private boolean matchFinished;

	public int selectedKey;

	/**
	 * The four pause-menu entries indexed by menuCursor; entry 1 is re-read on each state 0 paint
	 * so it follows SaveData.soundOn.
	 */
	private byte[][] teamData;
	/**
	 * Digit pairs from toDigits, filled by drawHud, refreshDigits and drawTeam and drawn by
	 * drawState; drawTeam writes into the home arrays whichever side it shows.
	 */
	byte[] homeScoreDigits = {0, 0};
	byte[] awayScoreDigits = {0, 0};
	byte[] homeBasketsDigits = {0, 0};
	byte[] awayBasketsDigits = {0, 0};
	byte[] homeTriplesDigits = {0, 0};
	byte[] awayTriplesDigits = {0, 0};
	byte[] homeShotsDigits = {0, 0};
	byte[] awayShotsDigits = {0, 0};
	byte[] homeStealsDigits = {0, 0};
	byte[] awayStealsDigits = {0, 0};
	byte[] homeReboundsDigits = {0, 0};
	byte[] awayReboundsDigits = {0, 0};
	byte[] homeOutsDigits = {0, 0};
	byte[] awayOutsDigits = {0, 0};
	/**
	 * The constructor starts it paused; loadGame and resuming from the pause menu unpause it,
	 * while the pause menu and the end of a period pause it again.
	 */
	public Ticker ticker = new Ticker(this);
	private static final byte[] cursorChar = { (byte) '>' };
	/**
	 * playersData rows for home [0] and away [1]; teamIndexes[1] is set to round when the next
	 * non-friendly match is set up.
	 */
	public static short[] teamIndexes = new short[2];
	/**
	 * Per-match counts for home [0] and away [1]; saveState adds them to stored records 7 to 12,
	 * loadState replaces them with the stored totals, and clearPending zeroes them.
	 */
	public byte[] basketsRecord = {0, 0};
	public byte[] triplesRecord = {0, 0};
	public byte[] shotsRecord = {0, 0};
	public byte[] reboundsRecord = {0, 0};
	public byte[] stealsRecord = {0, 0};
	public byte[] outsRecord = {0, 0};
	private final RLMIDlet mainApp;
	/**
	 * When set, a win neither adds to the stored totals nor advances round.
	 */
	public static boolean friendlyMatch;
	/**
	 * Turns fire into a two-step aim and power kick, halves the scroll range, hides the panels and
	 * ends a period in state 10 instead of 9.
	 */
	public static boolean challengeMode;
	/**
	 * Advance width of each alphabet glyph; drawText moves on by width minus one per glyph, so
	 * neighbouring glyphs overlap by one pixel.
	 */
	final static byte[] glyphWidths = {6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 6, 6, 6, 4, 6, 6, 6, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 5, 5, 5, 5, 5, 5, 4, 5, 5, 4, 8, 5, 6, 6, 5, 5, 21, 9, 9, 21, 9, 9, 4, 9, 7};
	final static AnimatedSprite alphabet = new AnimatedSprite("alf", 61, 0, 0, 61, 8, 8, false, null, glyphWidths);
	/**
	 * drawText stops measuring at glyph 52, so the OK label measures zero wide, and with centre
	 * alignment it starts exactly at its x.
	 */
	public static final byte[] buttonOkText = {52, 53};
	public static final byte[] buttonBackText = {54, 55};
	public static DataTable resources;
	private boolean pendingReset;
	private boolean menuReady;
	public static boolean showTeamPanel;
	public static boolean showTimePanel;
	public static boolean showScorePanel;
	public int menuIndex;
	public int selectedTeam;
	public int scrollOffsetTarget;
	public int pendingSwitch;
	public int matchMinutes;
	/**
	 * Number of calls the current panel has been drawn; drawPanel hides all three panels once it
	 * reaches 25.
	 */
	public int panelTimer;
	/**
	 * Index into teamData, wrapped within 0 to menuCount - 1.
	 */
	private int menuCursor;
	private int menuCount;
	private int menuStartIndex;
	public Random random;
	public int animFrame;
	/**
	 * Counts frames in which the end of a period waited for the team panel to close.
	 */
	public int pendingTicks;
	/**
	 * Periods finished in this match: paint raises it when time runs out, state 9 starts another
	 * period while it is 1, and it ends the match once above 1.
	 */
	public int stage;
	/**
	 * Screen state read by every method here: 0 pause menu, 3 result, 4 after the last round, 5
	 * play, 6 stored totals, 7 quit prompt, 8 leave-match prompt, 9 period summary, 10 challenge
	 * end, 11 new best score; 1 is set when handing back to the main menu.
	 */
	public static byte state;
	/**
	 * Challenge kick phase: 0 aiming with pitchX swinging, 1 power with pitchY swinging, 2 kick
	 * taken, where animatePitch moves nothing.
	 */
	public static byte pitchPhase;
	public static byte pitchX;
	public static byte pitchY;
	public static byte pitchDirX;
	public static byte pitchDirY;
	/**
	 * X of the challenge power bar; resetMatch puts it back at 156, and Match.formation 4 moves it
	 * to 30.
	 */
	private static int goalBarX = 156;
	private Match match;
	public boolean timeUp;
	private int tempCounter;
	private int counter;
	private static AnimatedSprite arrowSprite;
	private Image pitchImage;
	private Image boardImage;
	public boolean introShown;
	private boolean dirty;
	public boolean auxFlag;
	public boolean auxToggle;
	public boolean auxSwitch;
	private boolean auxMarker;
	public static boolean blink;
	private boolean auxLatch;
	/**
	 * Raised after each non-friendly win; while it stays at 4 or below it is stored with
	 * matchMinutes, and passing 4 leads to state 4.
	 */
	public static int round;
	/**
	 * Previous arrow frame chosen in paint, kept so two running frames in a row differ.
	 */
	private int lastRandomRow;
	public boolean keyUp;
	public boolean keyDown;
	public boolean keyLeft;
	public boolean keyRight;
	public boolean keyFire;
	final int fixedHeight;
	/**
	 * Horizontal pitch scroll in pixels, held within 0 to 60 by scrollBy; HUD, board and ball are
	 * all drawn shifted left by it.
	 */
	public static int scrollX = 32;
	public static int scrollTarget;
	/**
	 * Subtracted from the ball's pixel x to give scrollTarget; updateScroll eases it towards
	 * scrollRange.
	 */
	public static int scrollSpeed = 69;
	public static int scrollAccum;
	public static int scrollBase;
	public static int scrollLimit = 69;
	public static int scrollRange = 64;
	private static final AnimatedSprite iconSprite = new AnimatedSprite("iconos", 4, 0, 0, 4, 22, 22, false, null, null);
	/**
	 * Rows drawn as the side names, indexed through teamIndexes.
	 */
	public static final DataTable playersData = new DataTable("/lormerel/dat/jugadores.dat", true);

	/**
	 * Reads the pause-menu texts and starts the ticker paused. SaveData.soundOn picks text 4 or 9
	 * for the sound entry, the same choice drawState repeats each frame.
	 */
	public GameScreen(RLMIDlet mainApp, DataTable dataTable, SoundPlayer soundPlayer)
	{
		showExtraRow = false;
		pendingReset = false;
		menuReady = true;
		menuIndex = 0;
		selectedTeam = -1;
		scrollOffsetTarget = -32;
		menuCount = 4;
		random = new Random();
		kickArmed = false;
		matchFinished = false;
		timeUp = false;
		introShown = false;
		fixedHeight = 236;
		homeScore = 0;
		awayScore = 0;
		loaded = false;
		this.mainApp = mainApp;
   		resources = dataTable;
   		teamData = new byte[4][];
   		teamData[0] = dataTable.getText((short) 0);
   		teamData[1] = dataTable.getText(SaveData.soundOn ? ((short) 4) : ((short) 9));
   		teamData[2] = dataTable.getText((short) 53);
   		teamData[3] = dataTable.getText((short) 7);
		ticker.period = 30;
		ticker.start();
		ticker.paused = true;
	}

	/**
	 * Puts scroll, clock, key flags, panels and the challenge aim back to their start values
	 * before a period. With stage 0 it frees the splash and builds a fresh Match through loadGame,
	 * which sets state 5. Otherwise it only sets state 5, so a caller that needs a new Match must
	 * call loadGame itself, as state 9 does.
	 */
	public final void resetMatch()
	{
		scrollX = 0;
		scrollTarget = 0;
		scrollSpeed = 95;
		scrollAccum = 0;
		scrollBase = 0;
		scrollLimit = 95;
		mainApp.menuScreen.timer.reset(matchMinutes, 0);
		pendingTicks = 0;
		timeUp = false;
		keyUp = keyDown = keyLeft = keyRight = keyFire = false;
		selectedKey = 0;
		pendingReset = false;
		menuReady = true;
		showTeamPanel = showTimePanel = false;
		matchFinished = false;
		menuIndex = 0;
		selectedTeam = -1;

		// Both swings start at 0 moving negative, so the first animatePitch step goes to -2 or -4
		// and then turns back.
		pitchPhase = pitchX = pitchY = 0;
		pitchDirX = -2;
		pitchDirY = -4;
		kickArmed = false;
		goalBarX = 156;
		if(stage == 0)
		{
			mainApp.unloadSplash();
			loadGame();
		} else
		{
			state = 5;
		}

	}

	/**
	 * Moves scrollX and match.cameraX by the same step so the camera keeps its offset from the
	 * scroll. A move landing within 0 to 60 is applied as given, and one past 60 stops at 60. One
	 * below -1 sets scrollX to 4: scrollX 10 with dx -20 gives step -6. A move landing exactly on
	 * -1 is dropped.
	 */
	private final void scrollBy(int dx, int dy)
	{
		int step = 0;
		if(scrollX + dx < 61 && scrollX + dx > -1)
		{
			scrollX += dx;
			match.cameraX += dx;
		} else
		if(scrollX + dx > 60)
			step = 60 - scrollX;
		else
		if(scrollX + dx < -1)
			step = -1 - scrollX + 5;
		scrollX += step;
		match.cameraX += step;
	}

	/**
	 * With keepOffset, picks a range from teamStates[2]: 30 for 17, 25 below 2, otherwise 34,
	 * halved in challenge mode. It then eases scrollSpeed towards that range and scrolls by the
	 * gap between scrollTarget and scrollX, which scrollBy clamps. Without keepOffset it scrolls
	 * by 0.
	 */
	public final void updateScroll(boolean keepOffset, boolean snap)
	{
		int v = 0;
		if(keepOffset)
		{
			int target;
			if(Match.teamStates[2] == 17)
				target = 30;
			else
			if(Match.teamStates[2] < 2)
				target = 25;
			else
				target = 34;
			scrollRange = target;
			if(challengeMode)
				scrollRange >>= 1;
			// (s<<1)+4>>1 is s+2, and (s<<1)-3>>1 is s-2 because the shift rounds the odd 2s-3
			// down; inside one of the range it stops, so from 95 towards 30 it steps 95, 93, ...,
			// 31 and holds.
			if(scrollSpeed < scrollRange - 1)
				scrollSpeed = (scrollSpeed << 1) + 4 >> 1;
			else
			if(scrollSpeed > scrollRange + 1)
				scrollSpeed = (scrollSpeed << 1) - 3 >> 1;
			// Match.positions are in eighths of a pixel, so >>3 gives the ball's pixel x; 1800 is
			// 225.
			scrollTarget = (match.positions[2] >> 3) - scrollSpeed;
			v = scrollTarget - scrollX;
		}
		scrollBy(v, 0);
	}

	/**
	 * Clears scores and panels and builds a fresh MainMenu with its settings; the caller sets
	 * state and mainMenu.state, and stage, round and the match objects are left unchanged.
	 */
	public final void startNewMatch()
	{
		homeScore = awayScore  = 0;
		showTimePanel = showTeamPanel = false;
		mainApp.mainMenu = new MainMenu(mainApp, true);
		mainApp.menuScreen.screenId = 0;
		mainApp.mainMenu.loadSettings();
		SoundPlayer.playSound((byte)0);
	}

	/**
	 * Maps a key to a digit code and applies it to the current state. In state 5, only the raw
	 * codes -6 and -7 open the pause menu and '0' toggles Match flag 0; any other code goes to
	 * selectedKey and ticker.key. Outside play, -6 counts as '4' and -7 as '6', so on every prompt
	 * they act like those digits.
	 */
	public final void handleKey(int keyCode)
	{
		int key = keyCode;
		// menuScreen.handleKey gives an action code: 2, 5, 6, 1 and 8 become '4', '6', '8', '2'
		// and '5'. It is called again for each test, so it runs up to five times per key.
		if(key != -6 && key != -7)
			if(2 == mainApp.menuScreen.handleKey(key))
				key = 52;
			else
			if(5 == mainApp.menuScreen.handleKey(key))
				key = 54;
			else
			if(6 == mainApp.menuScreen.handleKey(key))
				key = 56;
			else
			if(1 == mainApp.menuScreen.handleKey(key))
				key = 50;
			else
			if(8 == mainApp.menuScreen.handleKey(key))
				key = 53;
		if(state == 5)
		{
			if(key == -7 || key == -6)
				resumeFromMenu();
			else
			if(key == '0')
				Match.setFlag(0, !Match.flags[0]);
			else
			{
				selectedKey = key;
				ticker.key = key;
			}
			return;
		}
		if(key == -6)
			key = 52;
		else
		if(key == -7)
			key = 54;
		if(state == 0)
		{
			switch(key)
			{
			case 53: // '5'
				// '5' confirms the entry under menuCursor: 0 resumes play, 1 flips the stored
				// sound flag, 2 opens the leave-match prompt and 3 the quit prompt.
				switch(menuCursor)
				{
				case 0: // '\0'
					state = 5;
					mainApp.menuScreen.timer.counting = true;
					ticker.paused = false;
					ticker.period = 30;
					break;

				case 1: // '\001'
					// Only the stored flag changes here; the label for entry 1 follows on the next
					// state 0 paint.
					SaveData.writeFlag(3, !SaveData.soundOn);
					break;

				case 2: // '\002'
					state = (byte)8;
					break;

				case 3: // '\003'
					state = 7;
					break;
				}
				break;

			case 54: // '6'
				// '6' and '4' step the cursor forward and back with wrap-around; with menuCount 4,
				// '6' on entry 3 goes to 0.
				if(menuCursor < menuCount - 1)
					menuCursor++;
				else
					menuCursor = 0;
				break;

			case 52: // '4'
				if(menuCursor > 0)
					menuCursor--;
				else
					menuCursor = menuCount - 1;
				break;
			}
		} else
		if(state == 10)
		{
			switch(key)
			{
			case 54: // '6'
				int score = 0;
				try
				{
					// If the stored best cannot be read it stays 0, so any positive score counts
					// as a new best.
					score = SaveData.readInt(5);
				}
				catch(Exception ex) { }
				if(homeScore > score)
				{
					state = (byte)11;
				} else
				{
					stage = 0;
					startNewMatch();
					state = 1;
					mainApp.mainMenu.state = 2;
				}

				break;
			}
		} else
		if(state == 3)
		{
			switch(key)
			{
			case 54: // '6'
				menuStartIndex = 0;
				stage = 0;
				try
				{
					// Drops the match, images and arrow sprite before the main menu is rebuilt.
					match = null;
					pitchImage = boardImage = null;
					arrowSprite = null;
				}
				catch(NullPointerException ex) { }
				stage = 0;
				startNewMatch();
				state = 1;
				mainApp.mainMenu.state = 2;
				break;
			}
		} else
		if(state == 11)
		{
			switch(key)
			{
			case 54: // '6'
				try
				{
					SaveData.writeInt(5, homeScore);
				}
				catch(Exception ex) { }
				stage = 0;
				startNewMatch();
				state = 1;
				mainApp.mainMenu.state = 2;
				break;
			}
		} else
		if(state == 4)
		{
			switch(key)
			{
			case 54: // '6'
				stage = 0;
				// Clears stored flag 1, which state 6 sets together with the saved round, then
				// closes the store before leaving.
				SaveData.writeFlag(1, false);
				try
				{
					SaveData.closeStore();
				}
				catch(RecordStoreException e)
				{
					e.printStackTrace();
				}
				try
				{
					match = null;
					pitchImage = boardImage = null;
					arrowSprite = null;
				}
				catch(NullPointerException ex) { }
				startNewMatch();
				state = 1;
				mainApp.mainMenu.state = 2;
				break;
			}
		} else
		if(state == 9)
		{
			switch(key)
			{
			case 52: // '4'
				// '4' steps back from the away page (1) to home (0) and then to the intro (-1);
				// '6' steps forward, and on the away page it moves on.
				if(selectedTeam > -1)
					selectedTeam--;
				break;

			case 54: // '6'
				if(selectedTeam > 0)
				{
					selectedTeam = -1;
					// stage is above 1 only after the second period, so this ends the match; after
					// the first period it rebuilds the Match and starts the next one.
					if(stage > 1)
					{
						stage = 0;
						if(!friendlyMatch && homeScore > awayScore)
						{
							// After a non-friendly home win the per-match counts are added to the
							// stored totals and read back, so state 6 shows totals.
							saveState();
							loadState();
						}
						try
						{
							match = null;
							pitchImage = boardImage = null;
							arrowSprite = null;
						}
						catch(NullPointerException ex) { }
						state = 6;
					} else
					{
						match = null;
						pitchImage = boardImage = null;
						arrowSprite = null;
						// Since stage is not 0, resetMatch only sets state 5 here, so loadGame
						// must follow to create the new Match.
						resetMatch();
						loadGame();
					}
				} else
				{
					selectedTeam++;
				}
				break;
			}
		} else
		if(state == 6)
		{
			switch(key)
			{
			case 54: // '6'
				menuStartIndex = 0;
				stage = 0;
				try
				{
					match = null;
					pitchImage = boardImage = null;
					arrowSprite = null;
				}
				catch(NullPointerException ex) { }
				if(!friendlyMatch && homeScore > awayScore)
				{
					// round rises before the check, so a win in round 4 makes it 5 and leads to
					// state 4. Rounds 1 to 4 are stored with matchMinutes, and flag 1 is set.
					if(++round > 4)
					{
						state = 4;
					} else
					{
						byte data[] = new byte[2];
						data[0] = (byte)round;
						data[1] = (byte)matchMinutes;
						try
						{
							SaveData.writeState(data);
							SaveData.writeFlag(1, true);
						}
						catch(RecordStoreException ex) { }
						startNewMatch();
						// The next opponent is the playersData row equal to the new round.
						teamIndexes[1] = (short)round;
						mainApp.mainMenu.state = 14;
						pendingSwitch = 0;
					}
				} else
				{
					// Reached for friendly matches and for non-winning results; a friendly home
					// win sets matchFinished for drawResult.
					if(homeScore > awayScore)
						matchFinished = true;
					stage = 0;
					state = 3;
					mainApp.loadSplash();
				}
				// Per-match counts are zeroed after either branch, ready for the next match.
				clearPending();
				break;
			}
		} else
		if(state == 7)
		{
			switch(key)
			{
			case 52: // '4'
				state = 0;
				mainApp.menuScreen.timer.counting = false;
				break;

			case 54: // '6'
				mainApp.quit();
				round = 0;
				break;
			}
		} else
		if(state == 8)
		{
			switch(key)
			{
			case 52: // '4'
				state = 0;
				mainApp.menuScreen.timer.counting = false;
				break;

			case 54: // '6'
				try {
					match = null;
					pitchImage = boardImage = null;
					arrowSprite = null;
				} catch (NullPointerException e) { }
				clearPending();
				round = 0;
				// Same hand-back as startNewMatch but without its sound, and with round cleared so
				// counting starts again.
				mainApp.mainMenu = new MainMenu(mainApp, true);
				mainApp.menuScreen.screenId = 0;
				mainApp.mainMenu.loadSettings();
				state = 1;
				stage = 0;
				homeScore = awayScore = 0;
				mainApp.mainMenu.state = 2;
				break;
			}
		}
	}

	/**
	 * Starts a period. The clock counts down from matchMinutes with tick interval 100, the main
	 * menu is dropped, and the images, the arrow sprite and a new Match are loaded. The ticker is
	 * unpaused and state 5 is entered. A failed image load or Match.init is swallowed, leaving the
	 * image null or the match as init left it.
	 */
	public final void loadGame()
	{
		mainApp.menuScreen.timer.paused = false;
		mainApp.menuScreen.timer.counting = true;
		mainApp.menuScreen.timer.tickInterval = 100;
		mainApp.menuScreen.timer.reset(matchMinutes, 0);
		mainApp.mainMenu = null;
		try
		{
			pitchImage = Image.createImage("/lormerel/png/cancha.png");
			boardImage = Image.createImage("/lormerel/png/tablero.png");
		}
		catch(Exception ex) { }
		arrowSprite = new AnimatedSprite("aro", 3, 0, 0, 3, 18, 19, false, null, null);
		match = new Match(mainApp);
		try {
			match.init();
		} catch (RuntimeException e) {
		}
		loaded = false;
		ticker.period = 30;
		ticker.paused = false;
		state = 5;
	}

	/**
	 * Adds each two-element per-match array to its stored record, 7 to 12, in the order baskets,
	 * triples, shots, rebounds, steals, outs.
	 */
	private final void saveState()
	{
		SaveData.addToRecord(7, basketsRecord);
		SaveData.addToRecord(8, triplesRecord);
		SaveData.addToRecord(9, shotsRecord);
		SaveData.addToRecord(10, reboundsRecord);
		SaveData.addToRecord(11, stealsRecord);
		SaveData.addToRecord(12, outsRecord);
	}

	/**
	 * Reads the same six records back in the same order, replacing the per-match arrays.
	 */
	private final void loadState()
	{
		basketsRecord = SaveData.loadRecord(7);
		triplesRecord = SaveData.loadRecord(8);
		shotsRecord = SaveData.loadRecord(9);
		reboundsRecord = SaveData.loadRecord(10);
		stealsRecord = SaveData.loadRecord(11);
		outsRecord = SaveData.loadRecord(12);
	}

	/**
	 * Zeroes both sides of all six per-match arrays in place.
	 */
	public final void clearPending()
	{
		for(int i = 0; i < 2; i++)
		{
			basketsRecord[i] = 0;
			triplesRecord[i] = 0;
			shotsRecord[i] = 0;
			reboundsRecord[i] = 0;
			stealsRecord[i] = 0;
			outsRecord[i] = 0;
		}

	}

	/**
	 * Uses the same action-to-digit map as handleKey, but -6 and -7 become '4' and '6' only when
	 * no action matched. Every press first clears all direction and fire flags and kickArmed, then
	 * passes the digit to ticker.dispatch.
	 */
	protected final void onKeyDown(int key)
	{
		if(2 == mainApp.menuScreen.handleKey(key))
			key = 52;
		else
		if(5 == mainApp.menuScreen.handleKey(key))
			key = 54;
		else
		if(6 == mainApp.menuScreen.handleKey(key))
			key = 56;
		else
		if(1 == mainApp.menuScreen.handleKey(key))
			key = 50;
		else
		if(8 == mainApp.menuScreen.handleKey(key))
			key = 53;
		else
		if(key == -6)
			key = 52;
		else
		if(key == -7)
			key = 54;
		keyUp = keyLeft = keyRight = keyDown = keyFire = kickArmed = false;
		ticker.dispatch(key);
	}

	/**
	 * Turns a digit into the direction and fire flags, only while the match is not finished and
	 * has an active index. Each digit clears the flags it does not set: '2', '4', '6' and '8' set
	 * one flag, while '1', '3', '7' and '9' set two, e.g. '7' sets keyUp and keyRight.
	 */
	public final void onValue(int key)
	{
		if(!match.finished && match.activeIndex != -1)
			switch(key)
			{
			case 53: // '5'
				// kickPower restarts from 0 only on a fire value that follows a non-fire one;
				// repeated fire values leave it as it is.
				if(!keyFire)
					Match.kickPower = 0;
				keyUp = keyLeft = keyRight = keyDown = false;
				keyFire = true;
				// The kick applies only when the active index equals teamStates[2]. Outside
				// challenge mode one fire sets state 11 at level 0. In challenge mode the first
				// press fixes the aim (phase 0 to 1), and the second fixes the power and sets
				// state 11 at level 3.
				if(Match.activeIndex == Match.teamStates[2])
				{
					if(!challengeMode)
					{
						Match.teamStates[Match.activeIndex] = 11;
						Match.levels[Match.activeIndex] = 0;
					} else
					if(!kickArmed)
						if(pitchPhase == 0)
						{
							kickArmed = true;
							pitchPhase = 1;
						} else
						if(pitchPhase == 1)
						{
							kickArmed = true;
							pitchPhase = 2;
							Match.teamStates[Match.activeIndex] = 11;
							Match.levels[Match.activeIndex] = 3;
						}
				}
				break;

			case 49: // '1'
				keyLeft = keyRight = false;
				keyFire = false;
				keyUp = keyDown = true;
				break;

			case 55: // '7'
				keyLeft = keyDown = false;
				keyFire = false;
				keyUp = keyRight = true;
				break;

			case 57: // '9'
				keyUp = keyDown = false;
				keyFire = false;
				keyLeft = keyRight = true;
				break;

			case 54: // '6'
				keyUp = keyDown = keyRight = false;
				keyFire = false;
				keyLeft = true;
				break;

			case 51: // '3'
				keyUp = keyRight = false;
				keyFire = false;
				keyLeft = keyDown = true;
				break;

			case 50: // '2'
				keyUp = keyRight = keyLeft = false;
				keyFire = false;
				keyDown = true;
				break;

			case 56: // '8'
				keyDown = keyLeft = keyUp = false;
				keyFire = false;
				keyRight = true;
				break;

			case 52: // '4'
				keyDown = keyRight = keyLeft = keyFire = false;
				keyUp = true;
				break;
			}
	}

	/**
	 * Only from play: pauses ticker and clock and opens the pause menu on its first entry.
	 */
	private final void resumeFromMenu()
	{
		if(state == 5)
		{
			menuCursor = 0;
			state = (byte)0;
			ticker.paused = true;
			mainApp.menuScreen.timer.counting = false;
		}
	}

	/**
	 * Draws the clock and both scores at y 13, shifted by scrollX so they move with the pitch:
	 * home score at 77, minutes at 97, glyph 45 at 105, seconds at 113 and away score at 132. With
	 * fewer than ten ticks left, the tick count is also drawn as one glyph at 166, y 2.
	 */
	private final void drawHud(Graphics g)
	{
		int hudY = 30;
		int menuLabelX = 10;
		int timerY = 8;
		int timerX = 105;
		int homeScoreY = 30;
		int homeScoreX = 77;
		int team2X = 132;
		int dotsY = 13;
		int dotsX = team2X - timerX;
		int secondsY = 2;
		int secondsX = 166;
		if(mainApp.menuScreen.timer.ticksLeft < 10)
			drawText(g, new byte[] {
				(byte)mainApp.menuScreen.timer.ticksLeft
			}, secondsX - scrollX, secondsY, (byte)0, 10);
		homeScoreDigits = toDigits(homeScore);
		awayScoreDigits = toDigits(awayScore);
		byte[] hiscoreDigits = toDigits(mainApp.menuScreen.timer.minutes);
		byte[] dotsChar = {
			(byte) 45
		};
		byte[] liveScoreDigits = toDigits(mainApp.menuScreen.timer.seconds);
		drawText(g, homeScoreDigits, homeScoreX - scrollX, dotsY, (byte)0, 10);
		// Draw minutes
		drawText(g, hiscoreDigits, timerX - scrollX - 8, dotsY, (byte)0, 10);
		drawText(g, dotsChar, timerX - scrollX, dotsY, (byte)0, 10);
		// Draw seconds
		drawText(g, liveScoreDigits, timerX - scrollX + 8, dotsY, (byte)0, 10);
		drawText(g, awayScoreDigits, team2X - scrollX, dotsY, (byte)0, 10);
	}
	
	/**
	 * Swings the challenge markers. Mode 0 moves pitchX by 2 and turns below 1 or above 19, giving
	 * 0, 2, ..., 20 and back; mode 1 moves pitchY by 4 between 0 and 40. Any other mode leaves
	 * both where the kick was taken.
	 */
	public final static void animatePitch(byte mode)
	{
		int top = 0;
		int bottom = 1;
		int max = 20;
		int limit = 40;
		switch (mode) {
		    case 0:
		        pitchX += pitchDirX;
		        if(pitchX < 1)
		            pitchDirX = 2;
		        else
		        if(pitchX > 19)
		            pitchDirX = -2;
		        break;

		    case 1:
		        pitchY += pitchDirY;
		        if(pitchY < 1)
		            pitchDirY = 4;
		        else
		        if(pitchY > 39)
		            pitchDirY = -4;
		        break;

		}
	}

	/**
	 * Draws one frame and, in state 5, also moves the match flow on: the arrow animation, the ball
	 * reset and kick after frame 25, the clock running out and the end of a period. drawState runs
	 * after the labelled block on every call, so each state's overlay lands on top of whatever the
	 * block drew.
	 */
	public final void paint(Graphics g)
	{
		int n;
		n = 0;
		// States 0, 5, 7 and 8 draw the pitch; the others only draw their own screen.
		drawing:
		{
			switch(state) {
			    case 0: // '\0'
			    case 7: // '\007'
			    case 8: // '\b'
				break;

			    case 3: // '\003'
				drawResult(g);
				drawText(g, playersData.records[teamIndexes[0]], 88, 16, (byte)0, 0);
				drawText(g, buttonOkText, 146, 198, (byte)0, 0);
				break drawing;

			    case 5: // '\005'
				try
				{
					if(match.running)
					{
						// For the first 20 running frames, n is a random frame different from the
						// last: (x>>>1)%23 is 0 to 22, and >>3 gives 0, 1 or 2. After that n stays
						// 0.
						if(animFrame < 20)
						{
							do
								n = (Match.random.nextInt() >>> 1) % 23 >> 3;
							while(n == lastRandomRow);
						}
						lastRandomRow = n;
						if(Match.offsets[2] > -808)
							Match.modes[2] = 0;
						else
							Match.modes[2] = 3;
						// From frame 26, unless Match.locked, the ball goes back to pixel x 225
						// with speed and offset cleared and is kicked again. In challenge mode it
						// is kicked by side 0, and running is cleared so the block does not repeat
						// on the next frame.
						if(animFrame > 25)
						{
							if(!Match.locked)
							{
								Match.positions[2] = 1800;
								Match.velocities[2] = 0;
								Match.accelerations[2] = 0;
								Match.limits[2] = 600;
								Match.offsets[2] = 0;
								Match.target = Match.computeTarget(Match.side);
								if(challengeMode)
								{
									match.kick(0, 25);
									match.running = false;
								} else
								{
									match.kick(Match.side, 25);
								}
							}
							if(Match.countdown > 0)
							{
								Match.triggered = true;
								Match.countdown = 0;
							}
							if(!challengeMode)
								mainApp.menuScreen.timer.counting = false;
						}
						animFrame++;
					}
					// timeUp makes the sound and the clock stop happen once, on the first frame at
					// 0:00.
					if(mainApp.menuScreen.timer.seconds < 1 && mainApp.menuScreen.timer.minutes < 1 && !timeUp)
					{
						timeUp = true;
						if(state == 5)
							SoundPlayer.playSound((byte)4);
						mainApp.menuScreen.timer.counting = false;
					}
					// The period ends only once time is up and teamStates[2] is at most 2 and not
					// 13. At 2 it always ends; at 0 or 1 it ends only while that teamStates entry
					// is neither 2 nor 20.
					if(timeUp && Match.teamStates[2] != 13 && Match.teamStates[2] <= 2 && (Match.teamStates[2] >= 2 || Match.teamStates[Match.teamStates[2]] != 2 && Match.teamStates[Match.teamStates[2]] != 20))
					{
						// An open team panel delays the end: pendingTicks counts the waiting
						// frames, and drawPanel closes the panel after 25 calls.
						if(showTeamPanel && !challengeMode)
						{
							pendingTicks++;
							break;
						}
						if(challengeMode)
						{
							// Challenge mode breaks only out of the switch, so this frame still
							// draws the pitch before drawState shows state 10.
							state = (byte)10;
							break;
						}
						// The digits are frozen before the Match is dropped, and break drawing
						// skips the pitch, which needs the match; stage counts the finished
						// period.
						state = (byte)9;
						refreshDigits();
						try
						{
							match = null;
						}
						catch(NullPointerException ex) { }
						ticker.paused = true;
						stage++;
						break drawing;
					}
				}
				catch(RuntimeException ex) { }
				break;

			    default:
				break drawing;
			}
			try {
				updateScroll(true, false);
			}
			catch(RuntimeException ex)
			{ }
			// Layers go background, then HUD and match, then board and ball, so each covers the
			// ones before it.
			drawBackground(g, scrollX, 0);
			try
			{
				drawHud(g);
				match.render(g);
			}
			catch(RuntimeException ex) { }
			try
			{
				int boardX = 200;
				int boardY = 16;
				boardX -= scrollX;
				// The board sits at pitch x 200 and is drawn only while its screen x is between
				// -20 and 176; scrollX 30 puts it at 170.
				if(boardX > -20 && boardX < 176)
				{
					g.drawImage(boardImage, boardX, boardY - match.cameraY, 0);
					arrowSprite.draw(g, n, (boardX + 2) - (arrowSprite.frameWidth >> 1), 58 - match.cameraY, 0, false);
				}
				// The ball is drawn here when teamStates[2] is above 2 and either offsets[2] is
				// below -848 or the match is running.
				if(Match.teamStates[2] > 2 && (Match.offsets[2] < -848 || match.running))
				{
					int y = Match.positions[2] >> 3;
					int jitter = Match.offsets[2] >> 3;
					// Offsets beyond -76 pixels are squeezed to a quarter past that point: offset
					// -800 gives -100 and then -82.
					if(jitter < -76)
						jitter = -76 + (jitter + 76 >> 2);
					int frameIndex = (random.nextInt() >>> 1) % 3;
					int limitX = -1;
					if(Match.teamStates[2] != 25 && Match.teamStates[2] != 16)
						match.ballSprite.draw(g, frameIndex, (Match.positions[2] >> 3) - (match.ballSprite.frameWidth >> 1) - match.cameraX, (Match.limits[2] >> 3) + 99 + jitter, 0, false);
					// While running, the arrow is drawn again after the ball so it stays in front.
					if(match.running && animFrame > 0)
						arrowSprite.draw(g, n, (boardX + 2) - (arrowSprite.frameWidth >> 1), 58 - match.cameraY, 0, false);
				}
				if(Match.lit)
					try
					{
						int offsetX = (random.nextInt() >>> 1) % 12;
						int offsetY = (random.nextInt() >>> 1) % 12;
					}
					catch(Exception ex) { }
			}
			catch(RuntimeException ex) { }
		}

		try
		{
			drawState(g);
		}
		catch(RuntimeException ex) { }
	}

	/**
	 * Freezes both sides' per-match counts as digit pairs for the state 9 summary.
	 */
	private final void refreshDigits()
	{
		homeBasketsDigits = toDigits(basketsRecord[0]);
		awayBasketsDigits = toDigits(basketsRecord[1]);
		homeTriplesDigits = toDigits(triplesRecord[0]);
		awayTriplesDigits = toDigits(triplesRecord[1]);
		homeShotsDigits = toDigits(shotsRecord[0]);
		awayShotsDigits = toDigits(shotsRecord[1]);
		homeReboundsDigits = toDigits(reboundsRecord[0]);
		awayReboundsDigits = toDigits(reboundsRecord[1]);
		homeStealsDigits = toDigits(stealsRecord[0]);
		awayStealsDigits = toDigits(stealsRecord[1]);
		homeOutsDigits = toDigits(outsRecord[0]);
		awayOutsDigits = toDigits(outsRecord[1]);
	}

	/**
	 * Draws the current state's own screen on top of what paint drew; states 4, 6 and 10 fill the
	 * screen with the splash on every call.
	 */
	private void drawState(Graphics g)
	{
		int startY = 30;
		int startX = 20;
		int stepY = 10;
		int boxH = 5;
		int checkH = 2;
		int textX = 30;
		int rowY = 1;
		switch(state) {
		    case 0: // '\0'
			int loadBtnX = 54;
			int loadBtnY = 53;
			int startY_ = 100;
			// Re-read every frame so the sound entry matches the flag that entry 1 toggles.
			teamData[1] = resources.getText(SaveData.soundOn ? ((short) 4) : ((short) 9));
			int length = teamData[menuCursor].length;
			// The selected entry is framed as glyph 54, code 100, the text, code 100 and glyph 53,
			// where drawText treats 100 as a 4-pixel gap.
			byte[] paddedBuf = new byte[length + 4];
			paddedBuf[0] = (byte)loadBtnX;
			paddedBuf[1] = (byte)startY_;
			for(byte k = 0; k < length; k++)
				paddedBuf[k + 2] = teamData[menuCursor][k];
			paddedBuf[length + 2] = (byte)startY_;
			paddedBuf[length + 3] = (byte)loadBtnY;
			drawText(g, paddedBuf, 88, 134, (byte)0, 0);
			drawText(g, resources.getText((short) 12), 88, 104, (byte)0, 100);
			break;

		    case 4: // '\004'
			// round is zeroed on every frame of this screen, so a later match starts again from
			// round 0.
			round = 0;
			g.fillRect(0, 0, 176, 208);
			mainApp.loadSplash();
			mainApp.drawSplash(g);
			mainApp.unloadSplash();
			// Text 64 is wrapped into at most 5 lines, 25 pixels apart from y 44.
			drawWrapped(g, resources.records[64], textX + 14, boxH, 25, (byte)0);
			drawText(g, buttonOkText, 116, 198, (byte)0, 0);
			break;

		    case 6: // '\006'
			g.fillRect(0, 0, 176, 208);
			mainApp.loadSplash();
			mainApp.drawSplash(g);	
			mainApp.unloadSplash();
			g.setColor(0x84c4dc);
			g.drawRoundRect(4, 4, 168, 26, 5, 5);
			g.drawRoundRect(2, 2, 172, 30, 5, 5);
			// Home team
			drawText(g, playersData.records[teamIndexes[0]], 88, 16, (byte)0, 0);
			showExtraRow = false;
			drawMenuButtons(g);
			// menuStartIndex picks the side, 0 being home; the back label shows only when it is
			// above 0.
			drawTeam(g, menuStartIndex);
			break;

		    case 5: // '\005'
			if(challengeMode)
			{
				animatePitch(pitchPhase);
				if(pitchPhase == 0)
				{
					// The aim marker follows pitchX: at pitchX 18 it sits at pitch x 206, 18
					// pixels lower than at 0.
					drawText(g, MainMenu.aimMarker, 200 + pitchX / 3 - scrollX, 50 + pitchX - (alphabet.frameHeight >> 1), (byte)0, 0);
				} else if (pitchPhase == 1)
				{
					// The power bar is red, yellow and black bands, 40, 12 and 2 high from y 138,
					// 150 and 156 plus half a glyph, with glyph 54 sliding over them by pitchY.
					if(Match.formation == 4)
						goalBarX = 30;
					int goalY = 40;
					int doorY = 12;
					int columnHeight = 12;
					int innerY = 18;
					g.setColor(0xff0000);
					g.fillRect(goalBarX - (int)alphabet.frameWidth, 138 + (int)(alphabet.frameHeight >> 1), rowY + 4, goalY);
					g.setColor(0xffff00);
					g.fillRect(goalBarX - (int)alphabet.frameWidth, 150 + (int)(alphabet.frameHeight >> 1), rowY + 4, columnHeight);
					g.setColor(0);
					g.fillRect(goalBarX - (int)alphabet.frameWidth, 156 + (int)(alphabet.frameHeight >> 1), rowY + 4, 2);
					drawText(g, new byte[] { (byte)54 }, goalBarX, 138 + (int)pitchY, (byte)0, 0);
				}
			} else
			if(Match.phase != 4)
				iconSprite.draw(g, (int)Match.phase, 5, 32, 0, false);
			// One panel is drawn per frame, team before time before score, and all share
			// panelTimer.
			if(showTeamPanel)
			{
				drawPanel(g, Match.side, 0);
				break;
			}
			if(showTimePanel)
			{
				drawPanel(g, menuIndex, 1);
				break;
			}
			if(showScorePanel)
				drawPanel(g, Match.mode, 2);
			break;

		    case 7: // '\007'
			drawText(g, resources.records[20], 88, 104, (byte)0, 0);
			drawText(g, resources.records[22], textX - 10, 188, (byte)0, 0);
			drawText(g, resources.records[21], 156, 188, (byte)0, 0);
			break;

		    case 8: // '\b'
			drawText(g, resources.records[54], 88, 104, (byte)0, 0);
			drawText(g, resources.records[22], textX - 10, 188, (byte)0, 0);
			drawText(g, resources.records[21], 156, 188, (byte)0, 0);
			break;

		    case 9: // '\t'
			drawBackground(g, 0, 0);
			int bannerY = 14;
			int bannerH = 11;
			// The banner is 0x5f66a0 on the away page and 0xff3ac0 otherwise.
			g.setColor(selectedTeam != 1 ? 0xff3ac0 : 0x5f66a0);
			g.fillRect(0, bannerY, 176, bannerH);
			if(selectedTeam > -1)
			{
				showExtraRow = false;
				drawText(g, playersData.records[teamIndexes[selectedTeam]], 88, 16, (byte)0, 0);
				int valueX = 136;
				// Rows 52 to 152 line up with the labels from drawMenuButtons.
				switch(selectedTeam) {
				    default:
					break;

				    case 0: // '\0'
					drawText(g, homeScoreDigits, valueX, 52, (byte)2, 0);
					drawText(g, homeBasketsDigits, valueX, 72, (byte)2, 0);
					drawText(g, homeTriplesDigits, valueX, 92, (byte)2, 0);
					drawText(g, homeShotsDigits, valueX, 112, (byte)2, 0);
					drawText(g, homeReboundsDigits, valueX, 132, (byte)2, 0);
					drawText(g, homeStealsDigits, valueX, 152, (byte)2, 0);
					break;

				    case 1: // '\001'
					drawText(g, awayScoreDigits, valueX, 52, (byte)2, 0);
					drawText(g, awayBasketsDigits, valueX, 72, (byte)2, 0);
					drawText(g, awayTriplesDigits, valueX, 92, (byte)2, 0);
					drawText(g, awayShotsDigits, valueX, 112, (byte)2, 0);
					drawText(g, awayReboundsDigits, valueX, 132, (byte)2, 0);
					drawText(g, awayStealsDigits, valueX, 152, (byte)2, 0);
					if(showExtraRow)
						drawText(g, awayOutsDigits, valueX, 172, (byte)2, 0);
					break;
				}
				drawMenuButtons(g);
				break;
			}
			drawIntro(g);
			break;

		    case 10: // '\n'
			// The clock is stopped and the match dropped on every frame of this screen; formatTime
			// shows 150 seconds minus the clock.
			mainApp.menuScreen.timer.counting = false;
			try
			{
				match = null;
				pitchImage = boardImage = null;
				arrowSprite = null;
			}
			catch(NullPointerException ex) { }
			mainApp.loadSplash();
			mainApp.drawSplash(g);
			drawText(g, resources.records[72], 88, 52, (byte)0, 100);
			drawText(g, toDigits(homeScore), 88, 78, (byte)0, 100);
			drawText(g, resources.records[73], 88, 130, (byte)0, 100);
			drawText(g, formatTime(mainApp.menuScreen.timer.minutes, mainApp.menuScreen.timer.seconds), 88, 156, (byte)0, 100);
			drawText(g, buttonOkText, 116, 198, (byte)0, 0);
			break;

		    case 11: // '\013'
			mainApp.drawSplash(g);
			drawText(g, resources.records[71], 88, 69, (byte)0, 100);
			// The score is right-aligned ending near x 74, and text 58 starts just left of 88.
			drawText(g, toDigits(homeScore), 68, 104, (byte)2, 0);
			drawText(g, resources.records[58], 88, 104, (byte)1, 0);
			drawText(g, buttonOkText, 116, 198, (byte)0, 0);
			break;

		    default:
			break;
		}
	}

	/**
	 * Returns five glyphs, mm, 45 and ss, for 150 seconds minus the given clock. At 1:10, 70
	 * seconds have passed, leaving 80, which gives {0, 1, 45, 2, 0}. A clock past 150 seconds
	 * shows 00 and 00, since toDigits turns negatives into zeros.
	 */
	private final byte[] formatTime(int minutes, int seconds)
	{
		int minutes_ = 0;
		int seconds_ = 0;
		int total = 150;
		int elapsed = minutes * 60 + seconds;
		int remaining = total - elapsed;
		minutes_ = remaining / 60;
		seconds_ = remaining - minutes_ * 60;
		byte[] m = toDigits(minutes_);
		byte[] s = toDigits(seconds_);
		byte[] dash = {
			(byte) 45
		};
		byte[] result = {
			m[0], m[1], 45, s[0], s[1]
		};
		return result;
	}

	/**
	 * Draws the stat labels left-aligned at x 40, one row every 20 pixels from 52, then the OK
	 * label, and the back label when a page can be stepped back. State 6 leaves the first row
	 * empty because drawTeam draws no score there.
	 */
	private final void drawMenuButtons(Graphics g)
	{
		int startY = 30;
		int startX = 20;
		int stepY = 10;
		int boxH = 5;
		if(state != 6)
			drawText(g, resources.records[57], 40, 52, (byte)1, 0);
		drawText(g, resources.records[58], 40, 72, (byte)1, 84);
		drawText(g, resources.records[59], 40, 92, (byte)1, 0);
		drawText(g, resources.records[60], 40, 112, (byte)1, 0);
		drawText(g, resources.records[62], 40, 132, (byte)1, 0);
		drawText(g, resources.records[61], 40, 152, (byte)1, 0);
		if(showExtraRow)
			drawText(g, resources.records[67], 40, 172, (byte)1, 0);
		drawText(g, buttonOkText, 146, 198, (byte)0, 0);
		if(menuStartIndex > 0 || selectedTeam > -1)
			drawText(g, buttonBackText, 10, 198, (byte)1, 0);
	}

	/**
	 * Draws one side's counts right-aligned at x 136, rows 72 to 152. It writes them through the
	 * home digit fields whichever side is shown, so those fields may hold away values afterwards.
	 */
	private final void drawTeam(Graphics g, int index)
	{
		int startY = 30;
		int startX = 20;
		int boxH = 2;
		homeBasketsDigits = toDigits(basketsRecord[index]);
		homeTriplesDigits = toDigits(triplesRecord[index]);
		homeShotsDigits = toDigits(shotsRecord[index]);
		homeReboundsDigits = toDigits(reboundsRecord[index]);
		homeStealsDigits = toDigits(stealsRecord[index]);
		homeOutsDigits = toDigits(outsRecord[index]);
		int valueX = 136;
		drawText(g, homeBasketsDigits, valueX, 72, (byte)2, 0);
		drawText(g, homeTriplesDigits, valueX, 92, (byte)2, 0);
		drawText(g, homeShotsDigits, valueX, 112, (byte)2, 0);
		drawText(g, homeReboundsDigits, valueX, 132, (byte)2, 0);
		drawText(g, homeStealsDigits, valueX, 152, (byte)2, 0);
		if(showExtraRow)
			drawText(g, homeOutsDigits, valueX, 172, (byte)2, 0);
	}

	/**
	 * Intro page of the period summary: the stage glyph followed by {14, 27} for an odd stage or
	 * {24} for an even one, then text 63, and each side's name above its score.
	 */
	private final void drawIntro(Graphics g)
	{
		int spacingY = 2;
		byte labelSpace[] = {
			(byte) 14, 27
		};
		byte labelGoal[] = {
			(byte) 24
		};
		byte prefix[] = {
			(byte)stage
		};
		drawText(g, prefix, 46, 16, (byte)1, 130);
		byte label[] = (stage % 2) == 1 ? labelSpace : labelGoal;
		drawText(g, label, 46 + 7, 16, (byte)1, 130);
		drawText(g, resources.records[63], 25, 16, (byte)1, 144);
		drawText(g, playersData.records[teamIndexes[0]], 58, 83, (byte)0, 0);
		drawText(g, toDigits(homeScore), 56, 97, (byte)0, 0);
		drawText(g, playersData.records[teamIndexes[1]], 109, 125, (byte)0, 0);
		drawText(g, toDigits(awayScore), 110, 139, (byte)0, 0);
		drawText(g, buttonOkText, 134, 194, (byte)0, 0);
	}

	/**
	 * Splits a number into tens and units. 0 or below gives {0, 0} and 7 gives {0, 7}; larger
	 * numbers keep only their last two digits, so 123 gives {2, 3}.
	 */
	public final byte[] toDigits(int number)
	{
		byte[] packed = {0, 0};
		if(number > 0)
		{
			packed[1] = (byte)(number % 10);
			if(number > 9)
				packed[0] = (byte)(number / 10 % 10);
		}
		return packed;
	}

	/**
	 * The first pass measures the array: each glyph adds its width minus one, and code 100 adds 4
	 * and marks a break point. align 0 centres on x, 1 starts 6 pixels left of x, and 2 ends 6
	 * pixels right of x. Digits {4, 2}, both 6 wide, measure 10, so align 2 at 136 draws them at
	 * 132 and 137.
	 */
	public final static void drawText(Graphics g, byte[] charMap, int x, int y, byte align, int wrapWidth)
	{
		int lineHeight = 100;
		int wrapMarkerEnd = 53;
		int lineAdvance = 52;
		int charCount = charMap.length;
		byte sizeOffset = 2;
		byte spaceWidth = 4;
		int totalWidth = 0;
		int drawnWidth = 0;
		int scrollOffset = 0;
		int lineBreakPos = -1;
		int unusedWidth = 0;
		AnimatedSprite tmpSprite = alphabet;
		for(int i = 0; i < charCount; i++)
		{
			byte c = charMap[i];
			// Glyph 52 ends only the measuring pass; the drawing loop still draws it and
			// everything after it.
			if(c == lineAdvance)
			{
				lineBreakPos = -1;
				break;
			}
			if(c == lineHeight)
			{
				totalWidth += 4;
				lineBreakPos = i;
			} else
			{
				totalWidth += (int) tmpSprite.frameWidths[c] - 1;
			}
		}
		// Too wide for the screen: split at a space from the middle on and draw two lines.
		if(totalWidth > 176 && lineBreakPos != -1)
		{
			// The break is the first code 100 at or after the middle index; if none is found
			// there, the last 100 seen while measuring is used. The right part keeps that space at
			// its start, and each part goes through drawText again, so a part still too wide is
			// split once more.
			for(int i = charCount >> 1; i < charCount; i++)
			{
				if(charMap[i] != lineHeight)
					continue;
				lineBreakPos = i;
				break;
			}

			byte left[] = new byte[lineBreakPos];
			byte right[] = new byte[charCount - lineBreakPos];
			for(byte b2 = 0; b2 < lineBreakPos; b2++)
				left[b2] = charMap[b2];

			for(byte b3 = 0; b3 < charCount - lineBreakPos; b3++)
				right[b3] = charMap[b3 + lineBreakPos];

			drawText(g, left, x, y, align, 0);
			drawText(g, right, x, y + tmpSprite.frameHeight + 1, align, 0);
			return;
		}
		if(align == 0)
		{
			// -totalWidth >> 1 rounds odd widths down, so a width of 11 gives -6.
			scrollOffset = -totalWidth >> 1;
			unusedWidth = 1;
		} else
		if(align == 1)
			scrollOffset = -6;
		else
		if(align == 2)
			scrollOffset = -totalWidth + 6;
		for(int i = 0; i < charCount; i++)
		{
			byte charIdx = charMap[i];
			if(charIdx != lineHeight)
			{
				tmpSprite.draw(
					g,
					charIdx,
					x + drawnWidth + scrollOffset,
					y,
					0,
					false
				);
				drawnWidth += (int) tmpSprite.frameWidths[charIdx] - 1;
			} else
			{
				drawnWidth += 4;
			}
		}

	}

	/**
	 * Draws the pitch image so its point (x, y) lands on the screen's top-left corner.
	 */
	public final void drawBackground(Graphics g, int x, int y)
	{
		g.drawImage(pitchImage, -x, -y, 0);
	}

	/**
	 * Full-screen result page with a black fill, the splash and a double frame. Up to 7 lines from
	 * MainMenu.splitText are centred at y 56, 76 and so on. A friendly home win shows text 37 plus
	 * the opponent's row; any other result shows text 13.
	 */
	private final void drawResult(Graphics g)
	{
		int centerX = 56;
		int startY = 20;
		int stepY = 7;
		int boxH = 4;
		int dotSize = 5;
		int btnY = 30;
		int padY = 4;
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		mainApp.drawSplash(g);
		g.setColor(0x84c4dc);
		g.drawRoundRect(4, 4, 168, 26, 5, 5);
		g.drawRoundRect(2, 2, 172, 30, 5, 5);
		Vector lines = null;
		if(matchFinished)
		{
			String msg = new String(resources.getText((short) (33 + teamIndexes[1] + 4)));
			lines = MainMenu.splitText(msg);
		} else
		{
			String msg = new String(resources.getText((short) 13));
			lines = MainMenu.splitText(msg);
		}
		for(int i = 0; i < 7; i++)
			if(i < lines.size())
			{
				byte line[] = ((String)lines.elementAt(i)).getBytes();
				drawText(g, line, 88, startY * i + centerX, (byte)0, 0);
			}

	}

	/**
	 * Outside challenge mode, draws a bar at y 184 with a side's name and one line: score digits
	 * and suffix glyphs for mode 0, text 55 for 1, or text 56 for 2. index 0 picks the home side
	 * and colour; anything else picks away. The first 25 calls draw the text and count panelTimer;
	 * the 26th draws only the bar, then hides every panel and resets the count.
	 */
	private final void drawPanel(Graphics g, int index, int mode)
	{
		if(!challengeMode)
		{
		int maxTimer = 25;
		int panelH = 20;
		int panelY = 184;
		int panelW = 172;
		int panelX = 108;
		int spX = 20;
		byte suffix[] = {
			25, 29, 24, 28
		};
		int panelColor = index != 0 ? 0x5f66a0 : 0xff3ac0;
		g.setColor(panelColor);
		g.fillRect(panelX, panelY, panelW, panelH);
		if(panelTimer < maxTimer)
		{
			int teamIdx = 0;
			int value = 0;
			if(index == 0)
			{
				teamIdx = 0;
				value = homeScore;
			} else
			{
				teamIdx = 1;
				value = awayScore;
			}
			int labelX = 122;
			drawText(g, playersData.records[teamIndexes[teamIdx]], labelX, panelY + 1, (byte)1, 0);
			byte tmenu[] = toDigits(value);
			if(mode == 0)
			{
				drawText(g, tmenu, labelX, panelY + 11, (byte)1, 0);
				drawText(g, suffix, labelX + spX, panelY + 11, (byte)1, 0);
			} else
			if(mode == 1)
				drawText(g, resources.records[55], labelX, panelY + 11, (byte)1, 0);
			else
			if(mode == 2)
				drawText(g, resources.records[56], labelX, panelY + 11, (byte)1, 0);
			panelTimer++;
		} else
		{
			panelTimer = 0;
			showTeamPanel = false;
			showTimePanel = false;
			showScorePanel = false;
		}
		}
	}

	/**
	 * Splits msg through mainApp.splitText with 28 and draws up to rows lines centred on x 88. The
	 * x argument is the first line's y, and lineH is the spacing. Returns true when the text has
	 * fewer lines than rows.
	 */
	public final boolean drawWrapped(Graphics g, byte msg[], int x, int rows, int lineH, byte align)
	{
		boolean overflow = false;
		Vector lines = null;
		try
		{
			lines = mainApp.splitText(new String(msg), 28);
		}
		catch(Exception ex) { }
		for(int i = 0; i < rows; i++)
			if(i < lines.size())
			{
				byte line[] = ((String)lines.elementAt(i)).getBytes();
				drawText(g, line, 176 >> 1, i * lineH + x, align, 0);
			} else
			{
				overflow = true;
			}

		return overflow;
	}

}
