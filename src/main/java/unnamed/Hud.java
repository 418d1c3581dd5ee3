package unnamed;

/**
 * The debug strip: the last logged line and the bounds it would be shown in.
 */
public final class Hud {
	/**
	 * Made on the first getInstance call, then shared.
	 */
	private static Hud instance;
	public String lastLine;
	public int x;
	public int y;
	public int width;
	public int height;

	public static Hud getInstance() {
		if (instance == null) {
			instance = new Hud();
		}
		return instance;
	}

	public final void log(String line) {
		lastLine = line;
		// The line is also printed to standard output.
		Log.print(line);
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
