package unnamed;

/**
 * One path of the table as the scripts see it. PinballCanvas.onEvent writes the end point index
 * where the ball last entered (entryValue) and last left (exitValue) the path, -1 until it has.
 * A pass is complete when the ball left at another end than the one it entered. The zone also
 * holds one value that the scripts set (action 29), add to (action 12), compare (condition 4)
 * and score (action 1).
 */
public final class Zone {
	public int id;
	public int index;
	public int slot;
	public int entryValue = -1;
	public int exitValue = -1;
	private int value;

	public Zone(int id, int index) {
		this.id = id;
		this.index = index;
	}

	/** Key 0 is the zone's value; a zone has no other values, so other keys give 0. */
	public final int getValue(int key) {
		if (key == 0) {
			return value;
		}
		return 0;
	}

	public final void addValue(int amount) {
		value += amount;
	}

	public final void setValue(int value) {
		this.value = value;
	}

	public final boolean isEntered() {
		return entryValue != -1;
	}

	public final boolean isExited() {
		return exitValue != -1;
	}

	public final boolean isComplete() {
		// Leaving at the end it entered by is a turn-back, not a pass, so a ball that rolled back
		// down does not count.
		return entryValue != -1 && exitValue != -1 && entryValue != exitValue;
	}
}
