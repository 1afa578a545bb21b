/*
 * Stand-in for the Nokia UI API's Sound, the phone's sound device, which no
 * registry serves: it plays nothing and only keeps its state. Only what the
 * game calls.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int FORMAT_WAV = 5;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private int state;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		state = SOUND_STOPPED;
	}

	public void play(int loop) {
		// Plays nothing and stays SOUND_PLAYING until stop, whereas the Nokia Sound returns to
		// SOUND_STOPPED once playback ends.
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}

	public int getState() {
		return state;
	}
}
