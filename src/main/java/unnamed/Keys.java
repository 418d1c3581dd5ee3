package unnamed;

/**
 * Key state as bit masks: up 1, down 2, left 4, right 8, digits 16 << digit, '*' 16384, '#' 32768,
 * left soft 65536, right soft 131072, fire 1048576. Key events are queued in a KeyBuffer by the
 * event thread and taken once a frame by update.
 */
public final class Keys {
	/** KeyBuffer's characters in mask order: bit i is CHARS.charAt(i); fire, the last, is bit 20. */
	private static final String CHARS = "_`]^0123456789*#Z[\\";
	private static KeyBuffer buffer = new KeyBuffer();
	/** Keys held down now. */
	private static int down;
	/** Keys pressed since the last update. */
	private static int pressed;
	/** The last presses, newest last, for matchSequence. */
	private static int[] history = new int[4];

	public static void init() {
		buffer = new KeyBuffer();
		down = 0;
		pressed = 0;
		history = new int[4];
	}

	public static void pressKey(int keyCode) {
		buffer.pressKey(keyCode);
	}

	public static void releaseKey(int keyCode) {
		buffer.releaseKey(keyCode);
	}

	/** Takes the queued events: a press sets the key down and pressed, a release clears down. */
	public static synchronized void update() {
		// Cleared on each update, so wasPressed sees only the presses taken on this frame.
		pressed = 0;
		while (buffer.hasKey) {
			char c = buffer.readKey();
			int index = CHARS.indexOf(c);
			if (index < 0) {
				continue;
			}
			// Indexes 0 to 17 give 1 << index; any later character of CHARS gives fire.
			int mask = index < 18 ? 1 << index : 1048576;
			// lastType 0 is a press, and anything else is a release.
			if (buffer.lastType == 0) {
				down |= mask;
				pressed |= mask;
				// Shifts the history left, dropping the oldest of the last 4 presses.
				System.arraycopy(history, 1, history, 0, history.length - 1);
				history[history.length - 1] = mask;
			} else {
				down &= ~mask;
			}
		}
	}

	public static boolean wasPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static boolean isDown(int mask) {
		return (down & mask) != 0;
	}

	public static void clearKey(int mask) {
		// Clearing both means the key counts again only after a new press.
		pressed &= ~mask;
		down &= ~mask;
	}

	/**
	 * True on the frame whose press completes the sequence; the history is then cleared, so one
	 * entry of the sequence matches once.
	 */
	public static boolean matchSequence(int[] sequence) {
		// A match is tried only on a frame with a press, so a finished sequence is not matched
		// again on later frames.
		if (pressed == 0) {
			return false;
		}
		// The sequence is matched against the newest presses. For example, a 3-entry sequence is
		// compared with history[1..3].
		int offset = history.length - sequence.length;
		for (int i = 0; i < sequence.length; i++) {
			if (history[offset + i] != sequence[i]) {
				return false;
			}
		}
		// Clearing the history means repeating the last key does not match again at once.
		history = new int[history.length];
		return true;
	}

	static boolean hasPendingKeys() {
		return buffer.hasKey;
	}

	static void clearKeys() {
		buffer.clear();
	}
}
