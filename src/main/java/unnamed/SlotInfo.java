package unnamed;

/**
 * Holds the id, board slot and count for one table object.
 */
public final class SlotInfo {
	public int id = -1;
	public byte type;
	public int slot;
	public int count;
	public byte state;
	
	public SlotInfo(int id, PinballCanvas game, int slot) {
		this.id = id;
		this.slot = slot;
	}
}
