package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Owns the online screen (a GameScreen) for the canvas, and draws the panels GameScreen
 * leaves to it: the message, the dialog and the item menu, in the game's fonts over the canvas's
 * background.
 */
public class ScreenOwner {
	public GameCanvas canvas;
	/** The MIDlet the client runs in. */
	public Object context;
	public GameScreen screen;

	/** The screen starts (and rests between requests) in mode 8, the connecting message. */
	public ScreenOwner(GameCanvas canvas, Object context) {
		this.canvas = canvas;
		this.context = context;
		screen = new GameScreen(this, 8, 0L, PinballCanvas.strings[StringKeys.MENU_TITLE]);
	}

	/** A message centred on the screen. */
	public void drawMessage(Graphics g, String message) {
		screen.clearScreen(g);
		// The text spans the 240-pixel width less a margin on each side, and shows at most 10
		// lines.
		drawLines(g, new TextBlock(message, 240 - PinballCanvas.instance.margin * 2, Layout.lineHeight, 10, Layout.font, true, PinballCanvas.fontOrange), PinballCanvas.instance.margin);
	}

	/** The title, the lines centred from x to the mirrored right edge, and the right soft key back. */
	public void drawDialog(Graphics g, String[] lines, int x, String title) {
		screen.clearScreen(g);
		PinballCanvas.instance.menu.drawTitle(g, title);
		drawLines(g, new TextBlock(lines, 240 - x * 2, Layout.lineHeight, 10, Layout.font, true, PinballCanvas.fontOrange), x);
		PinballCanvas.instance.menu.drawSoftKeys(g, null, PinballCanvas.strings[StringKeys.RESULT_RIGHT_KEY]);
	}

	/** The title and the items one a row, the stars beside the selected item. */
	public void drawItemMenu(Graphics g, String[] items, int selectedItem, String title) {
		screen.clearScreen(g);
		PinballCanvas.instance.menu.drawTitle(g, title);
		int margin = PinballCanvas.instance.margin;
		// Each item takes two line heights, and the list is centred on the 320-pixel height. With
		// 3 items and a line height of 20, the first starts at (320 - 120) / 2 = 100.
		int top = (320 - items.length * Layout.lineHeight * 2) / 2;
		for (int i = 0; i < items.length; i++) {
			// One row per item: an item that wraps shows only its first line. The text is inset 14
			// on each side to leave room for the stars.
			TextBlock item = new TextBlock(items[i], 240 - margin * 2 - 28, Layout.lineHeight, 1, Layout.font, true, PinballCanvas.fontOrange);
			item.setStyle((byte) 3, 0, 0xffffff, 0);
			item.draw(g, margin + 14, top + i * Layout.lineHeight * 2);
			if (i == selectedItem) {
				// The stars are drawn with the whole 240 x 320 screen as clip, whatever clip the
				// text drawing left.
				g.setClip(0, 0, 240, 320);
				g.drawImage(screen.starImage, margin, top + i * Layout.lineHeight * 2 - 2, 0);
				// The right star sits 9 pixels in from the right margin, mirroring the left one at
				// the margin.
				g.drawImage(screen.starImage, 240 - margin - 9, top + i * Layout.lineHeight * 2 - 2, 0);
			}
		}
		PinballCanvas.instance.menu.drawSoftKeys(g, PinballCanvas.strings[StringKeys.RESULT_LEFT_KEY], PinballCanvas.strings[StringKeys.RESULT_RIGHT_KEY]);
	}

	private static void drawLines(Graphics g, TextBlock block, int x) {
		block.setStyle((byte) 3, 0, 0xffffff, 0);
		// Centred on the 320-pixel height: 4 lines at a line height of 20 start at (320 - 80) / 2
		// = 120.
		block.draw(g, x, (320 - block.lines.length * Layout.lineHeight) / 2);
	}
}
