package lormerel;

// Listener for onValue method
public interface ValueListener {
	/**
	 * Callback that takes a single int; the interface sets no range for v.
	 */
	void onValue(int v);    
}
