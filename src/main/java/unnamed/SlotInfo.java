package unnamed;

/**
 * Holds the id, value and count for one slot.
 */
public final class SlotInfo {
	public int id = -1;
	public byte type;
	public int value;
	public int count;
	public byte state;
	
	public SlotInfo(int type, PinballCanvas game, int value) {
		// The type argument is stored as id; the type field is left at 0.
		this.id = type;
		this.value = value;
    }
}
