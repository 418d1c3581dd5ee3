package unnamed;

/**
 * The state of the online screen that GameScreen draws: its mode (GameScreen.renderState's
 * switch) and the data each mode shows.
 */
public class ScreenBase {
	/** The mode GameScreen.renderState draws. */
	public int screenMode;
	/** The score panel's title (mode 7). */
	public String title;
	/** The dialog's lines (mode 9) and the left edge of its text. */
	public String[] lines;
	/**
	 * drawDialog mirrors this edge on the right, so the text width is 240 less twice x.
	 */
	public int x;
	/** The item menu's entries (mode 10) and the selected one. */
	public String[] items;
	/**
	 * An index into items.
	 */
	public int selectedItem;
	/** The score panel's answer (mode 7): the online rank (0 when not placed), name and score. */
	public int rank;
	public String name;
	public int score;
	/** The result panel's chosen option (mode 11): 0 the online table, 1 the local list. */
	public int selected;

	/** canvas, context and delay are the owner's; the online screen keeps none of them. */
	public ScreenBase(GameCanvas canvas, Object context, int screenMode, long delay, String title) {
		// Only the mode and the title are kept from the arguments.
		this.screenMode = screenMode;
		this.title = title;
	}

	/** Switches the screen to another mode. */
	public final void setMode(int screenMode) {
		this.screenMode = screenMode;
	}
}
