/*
 * Background thread that repaints the canvas every tickInterval milliseconds and, while counting,
 * runs a minutes:seconds clock downward. It starts when built but waits while paused is true. A
 * separate ticksLeft counter drops once per clock second.
 */
package lormerel;

import com.nokia.mid.ui.FullCanvas;

public class CountdownTimer extends Thread {
	
	private boolean running;
	private FullCanvas canvas;

	public short tickInterval;
	public boolean paused;
	public boolean counting;
	public boolean countdownEnabled;

	public int minutes = 0;
	public int seconds = 0;
	public int elapsedMs = 0;
	public int ticksLeft = 24;

	public CountdownTimer(FullCanvas canvas, short interval) {
		this.canvas = canvas;
		this.tickInterval = interval;
		this.paused = true;
		this.counting = true;
		this.countdownEnabled = true;
		startTimer();
	}

	public void reset(int min, int sec) {
		elapsedMs = 0;
		seconds = sec;
		minutes = min;
		ticksLeft = 24;
	}

	public void run() {
		 while (running) {
			 
		 		// Busy-yields rather than sleeping, so nothing is repainted or counted while
		 		// paused.
		 		while (paused) {
		 			Thread.yield();
		 		}
		 		canvas.repaint();
			 
		 		if (counting) {
					elapsedMs += tickInterval;
					// The test is strictly above 1000. With a 100 ms interval the eleventh tick
					// reaches 1100, takes one second off and keeps 100.
					if (elapsedMs > 1000) {
						elapsedMs -= 1000;
						seconds--;
				
						if (countdownEnabled) {
							ticksLeft--;
						
							// playSound(4) goes through playTrack to track index 2, the pito.wav
							// sample. Because ticksLeft keeps falling, the sound repeats each
							// second until reset.
							if (ticksLeft < 1 && GameScreen.state == 5) SoundPlayer.playSound((byte) 4);
						}
				
						if (seconds < 0) {
							seconds += 60;
							minutes--;
						}
					}
		 		}
		 		
			try {
				sleep(tickInterval);
			} catch (InterruptedException ex) {
			}
		 }
	}

	public void startTimer() {
		running = true;
		start();
	}
}
