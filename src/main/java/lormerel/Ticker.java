package lormerel;

// Repeats the key held down during a match, every period ms
public class Ticker extends Thread {

	private final ValueListener listener;

	public int period;
	public boolean paused; // set while no match is played, so nothing repeats
	public int key;

	public Ticker(ValueListener listener) {
		this.listener = listener;
	}

	// key k was let go
	public final void dispatch(int k) {
		if (key == k) key = 0;
	}

	public void run() {
		while (true) {
			try {
				// A listener that throws is ignored so the repeats go on; key 0 means none is
				// held.
				if (!paused && key != 0) listener.onValue(key);
			} catch (Exception e) {
			}
			try {
				sleep(period);
			} catch (InterruptedException ex) {
			}
		}
	}
}
