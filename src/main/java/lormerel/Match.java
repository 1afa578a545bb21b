/*
 * Runs one half of a match, or the challenge, as a fixed-step simulation. render calls update once
 * a frame while GameScreen.state is 5. update moves the user from the engine's key flags, steers
 * the rival, steps jumps and the ball, and checks the shot clock, the court bounds and steals. It
 * then pins a held ball to its holder. All positions live in public static arrays indexed by slot,
 * which the tests read and write directly. teamStates[2] is the ball's state: 0 or 1 names its
 * holder, 2 is loose, 13 a shot, 16 through the basket, 17 off the rim and 25 a pass.
 */
package lormerel;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

// One half of a match (or the challenge): moves the players and the ball and draws them.
// Slot 0 is the user's player, slot 1 the rival, slot 2 the ball; lengths in 1/8 pixel.
public class Match {

	/**
	 * Court bounds in 1/8 px: 1888 is 236 px wide and 800 is 100 px deep, which screenY draws from
	 * y 99 down to y 199.
	 */
	private static final int COURT_X = 1888;
	private static final int COURT_DEPTH = 800;
	/**
	 * The rim's x and depth are the ground target of every shot, and its height is negative
	 * because up is negative.
	 */
	private static final int RIM_X = 1616;
	private static final int RIM_DEPTH = 600;
	private static final int RIM_HEIGHT = -1888;
	/**
	 * Height of a held ball above its holder, 28 px.
	 */
	private static final int HANDS = -224;
	/**
	 * Added to a vertical step every frame, so in n frames a fall from rest covers 24·n(n−1)/2,
	 * the term that fly subtracts.
	 */
	private static final int GRAVITY = 24;
	/**
	 * A shot from farther than this distance() counts three; x 616 at the rim's depth gives 1000.
	 */
	private static final int THREE_POINTS = 960;
	private static final int[] colors = {0xff3ac0, 0x5f66a0};
	// challenge spots: x and depth
	private static final short[] spotX = {960, 1120, 1200, 1520, 1800};
	private static final short[] spotDepth = {600, 240, 800, 80, 800};

	/**
	 * positions holds each slot's x, limits its depth and offsets its height (0 on the ground,
	 * negative above it). velocities holds the ball's x step, and accelerations holds the height
	 * step per frame, which gravity grows.
	 */
	public static short[] positions = new short[3];
	public static short[] limits = new short[3];
	public static short[] offsets = new short[3];
	public static short[] velocities = new short[3];
	public static short[] accelerations = new short[3];
	/**
	 * For players, modes is 0 standing, 1 running or 2 arms up, derived in update from the finer
	 * teamStates. levels picks the rule in shoot: 1 for the rival's odds, 3 for the aim and power
	 * bars, and anything else for kick power.
	 */
	public static byte[] modes = new byte[3];
	public static byte[] teamStates = new byte[3];
	public static byte[] levels = new byte[3];
	public static boolean[] flags = new boolean[1];

	/**
	 * Counts up one a frame while the user charges a shot, capped at 60.
	 */
	public static byte kickPower;
	/**
	 * 0 lets the user move; -1 during a pass or after a basket, which also makes the rival stand.
	 */
	public static byte activeIndex;
	public static byte side;
	public static int target;
	public static boolean locked;
	/**
	 * Frames the rival waits before acting; give sets it, and triggered skips it.
	 */
	public static int countdown;
	public static boolean triggered;
	public static boolean lit;
	public static byte phase;
	public static byte mode;
	public static byte formation;
	public static Random random = new Random();

	public boolean running;
	public boolean finished;
	public int cameraX;
	public int cameraY;
	public AnimatedSprite ballSprite;

	private final GameScreen engine;
	private final CountdownTimer timer;
	/**
	 * The ball's depth step per frame, since velocities[2] holds its x step.
	 */
	private short depthSpeed;
	/**
	 * Frames left in the current shot or pass; when it reaches 0 the flight ends.
	 */
	private int flightFrames;
	private byte shooter;
	private byte receiver;
	/**
	 * Decided when the shot is released and applied only when its flight ends.
	 */
	private boolean shotIn;
	/**
	 * Last frame's fire key, so steal sees a press only on the frame fire goes down.
	 */
	private boolean firePressed;
	private int frame;

	public Match(RLMIDlet midlet) {
		engine = midlet.engine;
		timer = midlet.menuScreen.timer;
		ballSprite = new AnimatedSprite("balon", 3, 0, 0, 3, 8, 8, false, null, null);
	}

	public final void init() {
		running = finished = locked = triggered = lit = false;
		cameraX = cameraY = 0;
		kickPower = 0;
		activeIndex = 0;
		countdown = 0;
		phase = 0;
		formation = 0;
		flags[0] = false;
		for (int i = 0; i < 3; i++) {
			velocities[i] = accelerations[i] = offsets[i] = 0;
			modes[i] = teamStates[i] = levels[i] = 0;
		}
		byte holder = 0;
		if (GameScreen.challengeMode) {
			// Challenge: 2:30 on the clock with no shot clock, and the rival parked 100 px left of
			// the court, where drawPlayer never shows it anyway.
			timer.reset(2, 30);
			timer.countdownEnabled = false;
			positions[1] = -800;
			limits[1] = 0;
			toSpot();
		} else {
			timer.countdownEnabled = true;
			// team 0 has the ball in the first half, team 1 in the second
			holder = (byte) (engine.stage % 2);
			// The holder starts at x 40 px, depth 50 px; the other player starts at 100 px, 55 px.
			positions[holder] = 320;
			limits[holder] = 400;
			positions[1 - holder] = 800;
			limits[1 - holder] = 440;
		}
		// give starts the shot clock and the rival's wait, then holdBall puts the ball in the
		// holder's hands before the first frame is drawn.
		give(holder);
		holdBall();
	}

	public static void setFlag(int i, boolean v) {
		flags[i] = v;
	}

	public static int computeTarget(int team) {
		return positions[team];
	}

	// throws the ball from where it lies to that team's player
	public final void kick(int team, int power) {
		receiver = (byte) team;
		// State 2 raises the receiver's arms and freezes it in moveUser or moveRival until
		// catchPass.
		teamStates[team] = 2;
		activeIndex = -1;
		locked = true;
		teamStates[2] = 25;
		// Unlike distance(), this counts depth fully: with power 4, a pass of 800 takes 4 + 800/16
		// = 54 frames.
		int distance = Math.abs(target - positions[2]) + Math.abs(limits[team] - limits[2]);
		// The flight ends at the static target x as it stands, not at the receiver's x, so target
		// must hold the wanted x before kick is called.
		fly(target, limits[team], HANDS, 4 + distance / (power << 2));
	}

	public final void render(Graphics g) {
		// Physics advance only in state 5, so in any other state the match is drawn frozen.
		if (GameScreen.state == 5) update();

		// the farther player first
		int first = limits[0] > limits[1] ? 1 : 0;
		drawPlayer(g, first);
		drawPlayer(g, 1 - first);

		int x = (positions[2] >> 3) - cameraX;
		if (modes[2] != 3) {
			g.setColor(0x303030);
			g.fillArc(x - 4, (limits[2] >> 3) + 99 + 4, 8, 3, 0, 360);
		}
		// In any flight state (above 2) the ball cycles through its 3 frames.
		ballSprite.draw(g, teamStates[2] > 2 ? frame % 3 : 0, x - (ballSprite.frameWidth >> 1), screenY(2), 0, false);
	}

	private final void drawPlayer(Graphics g, int i) {
		if (i == 1 && GameScreen.challengeMode) return;
		int x = (positions[i] >> 3) - cameraX;
		int y = screenY(i);
		g.setColor(0x303030);
		// The shadow sits on the ground line for the player's depth, so a jump lifts the body but
		// not the shadow.
		g.fillArc(x - 6, (limits[i] >> 3) + 97, 12, 4, 0, 360);
		g.setColor(colors[i]);
		g.fillRect(x - 4, y - 20, 8, 13);
		g.fillRect(x - 4, y - 7, 3, 7);
		g.fillRect(x + 1, y - 7, 3, 7);
		if (modes[i] == 2) {
			g.fillRect(x - 6, y - 30, 2, 12);
			g.fillRect(x + 4, y - 30, 2, 12);
		}
		g.setColor(0xf0c090);
		g.fillArc(x - 3, y - 26, 6, 6, 0, 360);
	}

	// screen y of i, heights over 76 px squeezed as GameScreen does
	private static int screenY(int i) {
		int h = offsets[i] >> 3;
		// Example: the rim at -1888 gives h = -236, squeezed to -76 + (-160 >> 2) = -116, so high
		// flights stay on screen.
		if (h < -76) h = -76 + (h + 76 >> 2);
		return (limits[i] >> 3) + 99 + h;
	}

	private final void update() {
		// finished stops the user's keys, the rival and steals, but lets a ball already in the air
		// finish its flight.
		finished = engine.timeUp;
		frame++;

		if (timer.ticksLeft < 1) {
			if (teamStates[2] < 2) {
				// shot clock: the holder's team loses the ball
				engine.menuIndex = teamStates[2];
				GameScreen.showTimePanel = true;
				give((byte) (1 - teamStates[2]));
			} else {
				// A ball in the air cannot lose possession, so the clock simply restarts at 24.
				timer.ticksLeft = 24;
			}
		}

		moveUser();
		if (!GameScreen.challengeMode && !finished) moveRival();

		for (int i = 0; i < 2; i++) {
			// A jump starts at -96 from shoot and lands after 9 frames, peaking 30 px up (-96,
			// -168, -216, -240, -240, -216, -168, -96, 0).
			if (teamStates[i] == 20) {
				offsets[i] += accelerations[i];
				accelerations[i] += GRAVITY;
				if (offsets[i] >= 0) {
					offsets[i] = 0;
					teamStates[i] = 0;
				}
			}
			modes[i] = (byte) (teamStates[i] > 1 ? 2 : teamStates[i]);
		}

		moveBall();

		if (teamStates[2] < 2) {
			byte holder = teamStates[2];
			// A holder left off the court at this point loses the ball.
			if (positions[holder] < 0 || positions[holder] > COURT_X || limits[holder] < 0 || limits[holder] > COURT_DEPTH) {
				// out of the court with the ball
				mode = holder;
				GameScreen.showScorePanel = true;
				engine.outsRecord[holder]++;
				keepInside(holder);
				give((byte) (1 - holder));
			}
		}

		// The steal comes before holdBall, so a stolen ball is placed with its new holder in the
		// same frame.
		steal();
		holdBall();

		// phase is 0 or 1 for the holder, 2 for a loose ball, 3 for any flight and 4 after a
		// basket.
		if (teamStates[2] < 3) phase = teamStates[2];
		else if (teamStates[2] == 16) phase = 4;
		else phase = 3;
	}

	private final void moveUser() {
		// State 11 is a charging shot: losing the ball cancels it, holding fire raises kickPower,
		// and letting go shoots.
		if (teamStates[0] == 11) {
			if (teamStates[2] != 0) {
				teamStates[0] = 0;
			} else if (engine.keyFire) {
				if (kickPower < 60) kickPower++;
			} else {
				shoot(0);
			}
			return;
		}
		// No moving during a pass or restart, after time is up, in the challenge (the spot is
		// fixed), or while jumping or waiting for a pass.
		if (activeIndex != 0 || finished || GameScreen.challengeMode || teamStates[0] == 2 || teamStates[0] == 20) return;

		// as GameScreen.onValue sets them: keyUp for 4 (left), keyLeft for 6, keyDown for 2 (up), keyRight for 8
		int dx = engine.keyUp ? -1 : (engine.keyLeft ? 1 : 0);
		int dz = engine.keyDown ? -1 : (engine.keyRight ? 1 : 0);
		// flags[0] doubles the step from 3 px to 6 px a frame.
		int speed = flags[0] ? 48 : 24;
		positions[0] += dx * speed;
		limits[0] += dz * speed;
		teamStates[0] = (byte) (dx != 0 || dz != 0 ? 1 : 0);
		// Only a user without the ball is held inside; with it, update's out-of-court check takes
		// the ball away.
		if (teamStates[2] != 0) keepInside(0);
	}

	private final void moveRival() {
		if (teamStates[1] == 2 || teamStates[1] == 20) return;
		// A pass in flight, a jump or a raised-arms wait keeps the rival standing.
		if (activeIndex == -1) {
			teamStates[1] = 0;
			return;
		}
		if (countdown > 0 && !triggered) {
			countdown--;
			teamStates[1] = 0;
			return;
		}
		// Default goal, used while the ball flies: x 1376 at the rim's depth.
		int tx = RIM_X - 240, tz = RIM_DEPTH;
		switch (teamStates[2]) {
			case 0:
				// defend between the user and the rim
				tx = positions[0] + 96;
				// Example: a user at depth 200 gives 200 + (400 >> 3) = 250, an eighth of the way
				// toward the rim's depth.
				tz = limits[0] + (RIM_DEPTH - limits[0] >> 3);
				break;
			case 1:
				tx = RIM_X - 360;
				// Free means more than 160 of distance() from the user. Free and within 480 of the
				// rim, or with under 4 ticks on the shot clock, the rival shoots instead of
				// moving.
				boolean free = distance(positions[0] - positions[1], limits[0] - limits[1]) > 160;
				if ((free && distance(RIM_X - positions[1], RIM_DEPTH - limits[1]) < 480) || timer.ticksLeft < 4) {
					levels[1] = 1;
					shoot(1);
					return;
				}
				// When marked, the rival breaks to a court edge: depth 800 if the user is above
				// the rim's depth, else 0.
				if (!free) tz = limits[0] < RIM_DEPTH ? COURT_DEPTH : 0;
				break;
			case 2:
				tx = positions[2];
				tz = limits[2];
				break;
		}
		// Each axis is clamped on its own to 16 a frame in round 1, so diagonal runs cover more
		// ground than straight ones.
		int speed = 12 + 4 * GameScreen.round;
		int dx = tx - positions[1], dz = tz - limits[1];
		positions[1] += Math.max(-speed, Math.min(speed, dx));
		limits[1] += Math.max(-speed, Math.min(speed, dz));
		teamStates[1] = (byte) (dx != 0 || dz != 0 ? 1 : 0);
		keepInside(1);
	}

	// 5 pressed next to the rival with the ball, or the rival close to the user with the ball
	private final void steal() {
		boolean press = engine.keyFire && !firePressed;
		// Updated before any early return, so a press is only ever the frame fire goes down.
		firePressed = engine.keyFire;
		if (GameScreen.challengeMode || finished || teamStates[2] > 1) return;
		byte holder = teamStates[2];
		if (Math.abs(positions[0] - positions[1]) > 128 || Math.abs(limits[0] - limits[1]) > 128) return;
		int r = (random.nextInt() >>> 1) % 100;
		// The user steals on 40% of fresh presses next to the rival. The rival, once its wait is
		// over and the user is not jumping, steals with 1 + round percent a frame, 2% in round 1.
		if ((holder == 1 && press && activeIndex == 0 && r < 40) || (holder == 0 && countdown == 0 && teamStates[0] != 20 && r < 1 + GameScreen.round)) {
			engine.stealsRecord[1 - holder]++;
			give((byte) (1 - holder));
		}
	}

	private final void shoot(int i) {
		shooter = (byte) i;
		teamStates[i] = 20;
		accelerations[i] = -96;
		int distance = distance(RIM_X - positions[i], RIM_DEPTH - limits[i]);
		// Three points need more than THREE_POINTS of distance() and never happen in the
		// challenge.
		lit = distance > THREE_POINTS && !GameScreen.challengeMode;
		engine.shotsRecord[i]++;
		int r = (random.nextInt() >>> 1) % 10;
		if (levels[i] == 3) {
			// Aim and power bars: pitchX must be within 2 of 10 and pitchY in 12..24, so a pitchY
			// of 36 misses.
			shotIn = Math.abs(GameScreen.pitchX - 10) <= 2 && GameScreen.pitchY >= 12 && GameScreen.pitchY <= 24;
		} else if (levels[i] == 1) {
			// The rival scores when r < 3 + round, minus 2 for a three: a two goes in 4 times in
			// 10 in round 1.
			shotIn = r < 3 + GameScreen.round - (lit ? 2 : 0);
		} else {
			// The ideal power is 2 + distance/128. From x 1216 at the rim's depth that is 5: power
			// 6 needs r < 7, and power 9 needs r < -23, a sure miss.
			int miss = Math.abs(kickPower - (2 + distance / 128));
			shotIn = r < 9 - 2 * miss * miss;
		}
		teamStates[2] = 13;
		offsets[2] = HANDS;
		// From distance 400 the flight takes 14 + 1 = 15 frames.
		fly(RIM_X, RIM_DEPTH, RIM_HEIGHT, 14 + distance / 320);
	}

	private final void moveBall() {
		byte state = teamStates[2];
		// A held ball is placed by holdBall, not moved here.
		if (state < 2) return;
		positions[2] += velocities[2];
		limits[2] += depthSpeed;
		offsets[2] += accelerations[2];
		accelerations[2] += GRAVITY;
		if (state == 13 || state == 25) {
			// Shots and passes fly a set number of frames; x is then snapped to target to undo the
			// rounding of fly's integer steps.
			if (--flightFrames > 0) return;
			positions[2] = (short) target;
			velocities[2] = depthSpeed = accelerations[2] = 0;
			if (state == 25) {
				catchPass();
			} else if (shotIn) {
				basket();
			} else {
				// off the rim
				teamStates[2] = 17;
				// Off the rim the ball bounces back with an x step of -16..-55, a depth step of
				// -24..23 and a fresh upward speed.
				velocities[2] = (short) (-16 - (random.nextInt() >>> 1) % 40);
				depthSpeed = (short) ((random.nextInt() >>> 1) % 48 - 24);
				accelerations[2] = -120;
				SoundPlayer.playSound((byte) 3);
				if (GameScreen.challengeMode) {
					engine.timeUp = true;
					timer.counting = false;
				}
			}
			return;
		}
		// On each ground contact an off-rim ball becomes loose and a bounce keeps 3/4 of its speed
		// (-40, -30, -22). A ball through the basket (16) only stops falling and stays 16.
		if (offsets[2] >= 0) {
			offsets[2] = 0;
			accelerations[2] = 0;
			if (state == 17) teamStates[2] = 2;
			if (state != 16) {
				velocities[2] = (short) (velocities[2] * 3 / 4);
				depthSpeed = (short) (depthSpeed * 3 / 4);
				keepInside(2);
			}
		}
		if (teamStates[2] == 2 && offsets[2] > -200) {
			// a rebound: the first player to reach the ball takes it
			for (byte i = 0; i < 2; i++) {
				// Reach is under 96 in x and 64 in depth. Slot 0 is tried first, so the user wins
				// a tie, and in the challenge only the user can take the ball.
				if ((i == 0 || !GameScreen.challengeMode) && Math.abs(positions[i] - positions[2]) < 96 && Math.abs(limits[i] - limits[2]) < 64) {
					engine.reboundsRecord[i]++;
					give(i);
					break;
				}
			}
		}
	}

	private final void basket() {
		byte team = shooter;
		// One point a basket in the challenge, otherwise 3 for a shot marked lit and 2 for any
		// other.
		int points = GameScreen.challengeMode ? 1 : (lit ? 3 : 2);
		if (team == 0) engine.homeScore += points;
		else engine.awayScore += points;
		engine.basketsRecord[team]++;
		if (lit) engine.triplesRecord[team]++;
		side = team;
		GameScreen.showTeamPanel = true;
		SoundPlayer.playSound((byte) 2);
		teamStates[2] = 16;
		// After a basket the ball falls from the rim under gravity in moveBall.
		offsets[2] = RIM_HEIGHT;
		limits[2] = RIM_DEPTH;
		running = true;
		engine.animFrame = 0;
		// With activeIndex at -1, both the user and the rival stay still until catchPass.
		activeIndex = -1;
		countdown = 20; // the rival waits; GameScreen cuts it short at the restart
		if (!GameScreen.challengeMode) timer.counting = false;
	}

	private final void catchPass() {
		byte team = receiver;
		teamStates[team] = 0;
		locked = false;
		running = false;
		activeIndex = 0;
		// The clock restarts unless time is already up.
		timer.counting = !engine.timeUp;
		if (GameScreen.challengeMode) {
			// Challenge: move on to the next of the 5 spots, wrapping from 4 to 0.
			formation = (byte) ((formation + 1) % 5);
			toSpot();
			GameScreen.pitchPhase = 0;
		}
		give(team);
	}

	// a change of possession
	private final void give(byte team) {
		teamStates[2] = team;
		timer.ticksLeft = 24;
		// The rival waits (5 − round)·4 frames, 16 in round 1 and none from round 5; triggered
		// cancels one wait.
		countdown = triggered ? 0 : (5 - GameScreen.round) * 4;
		triggered = false;
		velocities[2] = depthSpeed = accelerations[2] = 0;
	}

	// the ball in the holder's hands
	private final void holdBall() {
		if (teamStates[2] > 1) return;
		byte holder = teamStates[2];
		positions[2] = (short) (positions[holder] + 40);
		limits[2] = (short) (limits[holder] + 8);
		// The ball follows a jumping or charging holder. A runner dribbles it between -40 and
		// -120, switching every 2 frames, and otherwise it is held at -96.
		if (teamStates[holder] == 11 || teamStates[holder] == 20) offsets[2] = (short) (offsets[holder] + HANDS);
		else if (teamStates[holder] == 1) offsets[2] = (short) ((frame & 2) != 0 ? -40 : -120);
		else offsets[2] = -96;
	}

	// the ball flies from where it is to x, depth, height in the given frames
	private final void fly(int x, int depth, int height, int frames) {
		target = x;
		flightFrames = frames;
		// Integer division truncates each step, so x is snapped at the end while depth may fall a
		// little short.
		velocities[2] = (short) ((x - positions[2]) / frames);
		depthSpeed = (short) ((depth - limits[2]) / frames);
		// The start step is chosen so that n steps, each grown by GRAVITY, end at the given
		// height: height = offset + n·a + 24·n(n−1)/2.
		accelerations[2] = (short) ((height - offsets[2] - GRAVITY * frames * (frames - 1) / 2) / frames);
	}

	private final void toSpot() {
		positions[0] = spotX[formation];
		limits[0] = spotDepth[formation];
	}

	private static void keepInside(int i) {
		positions[i] = (short) Math.max(0, Math.min(COURT_X, positions[i]));
		limits[i] = (short) Math.max(0, Math.min(COURT_DEPTH, limits[i]));
	}

	private static int distance(int dx, int dz) {
		// Depth counts half: dx 400 and dz 200 give 500.
		return Math.abs(dx) + (Math.abs(dz) >> 1);
	}
}
