/*
 * Draws a full-screen panel chosen by screenMode: start or connecting messages, a titled menu
 * panel, a score line, a dialog or item menu drawn by the owner, and a two-option result panel
 * with stars beside the selected option. The constructor passes the owner's canvas and context to
 * ScreenBase and loads the star image. clearScreen paints black and then the canvas background
 * image, and the menu, score and result panels call it first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends ScreenBase {
	public ScreenOwner owner = null;
	public Image starImage = null;
	
	public GameScreen(ScreenOwner owner, int screenMode, long delay, String title) {		
		super(owner.canvas, owner.context, screenMode, delay, title);
		// If loading fails, starImage stays null and the error is only printed.
		try {
			if (starImage == null) {			
				starImage = Image.createImage("/res/star.png");
			}
		} catch (Exception e) {
			System.out.println("star mull");
			e.printStackTrace();
		}
		this.owner = owner;
	}
		
	public final void renderState(Graphics g) {
		// Modes not listed here draw nothing.
		switch (screenMode) {
			case 0:
			case 3: {
				drawMessage(g, PinballCanvas.strings[StringKeys.START_MESSAGE]);
				break;
			}
			case 4:
			case 5:
			case 6: {
				drawMenuPanel(g, PinballCanvas.strings[StringKeys.MENU_TITLE]);
				break;
			}
			case 7: {
				drawScorePanel(g);
				break;
			}
			case 8: {
				drawMessage(g, PinballCanvas.strings[StringKeys.CONNECTING_MESSAGE]);
				break;
			}
			case 9: {
				owner.drawDialog(g, lines, x, PinballCanvas.strings[StringKeys.DIALOG_TITLE]);
				break;
			}
			case 10: {				
				owner.drawItemMenu(g, items, selectedItem, PinballCanvas.strings[StringKeys.ITEM_MENU_TITLE]);
				break;
			}
			case 11: {
				drawResultPanel(g);
				break;
			}
		}
	}
		
	private void drawMenuPanel(Graphics g, String title) {
		clearScreen(g);
		TextBlock textBlock = new TextBlock(title, 240, Layout.lineHeight, 1, Layout.font, true, PinballCanvas.fontOrange);
		textBlock.setStyle((byte) 3, 0, 0xffffff, 0);
		textBlock.draw(g, 0, 160);
	}
	
	private void drawScorePanel(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, 240, 320);
		clearScreen(g);
		PinballCanvas.instance.menu.drawTitle(g, title);
		int lineHeight = Layout.lineHeight;
		
		// The rank line sits three line heights above the bottom; for example, lineHeight 20 puts
		// it at y 260.
		int startY = 320 - lineHeight * 3;
		// Only ranks of 6 and up get a line on this panel.
		if (rank != 0 && rank > 5) {
			TextBlock tb = new TextBlock("" + rank + ". " + name + " " + score, 240, lineHeight, 10, Layout.font, true, PinballCanvas.fontOrange);
			tb.setStyle((byte) 3, 0, 0xffffff, 0);
			tb.draw(g, 0, startY);
		}
		
		PinballCanvas.instance.menu.drawSoftKeys(g, null, PinballCanvas.strings[StringKeys.SCORE_RIGHT_KEY]);
	}
	
	private void drawMessage(Graphics g, String message) {
		owner.drawMessage(g, message);
	}	
	
	private void drawResultPanel(Graphics g) {
		clearScreen(g);
		
		// Both blocks are narrowed by the two margins plus 28 px, which leaves 14 px on each side
		// for the stars; for example, margin 10 gives a width of 192.
		TextBlock onlineBlock = new TextBlock(PinballCanvas.lookupStrings(StringKeys.RESULT_TEXTS)[1], 240 - PinballCanvas.instance.margin * 2 - 28, Layout.lineHeight, 10, Layout.font, true, PinballCanvas.fontOrange);
		onlineBlock.setStyle((byte) 3, 0, 0xffffff, 0);
		TextBlock localBlock = new TextBlock(PinballCanvas.strings[StringKeys.RESULT_OPTION], 240 - PinballCanvas.instance.margin * 2 - 28, Layout.lineHeight, 10, Layout.font, true, PinballCanvas.fontOrange);
		localBlock.setStyle((byte) 3, 0, 0xffffff, 0);
		
		// Centres both blocks plus three spare line heights vertically; for example, 2 and 3 lines
		// with lineHeight 20 give (320 - 160) / 2 = 80.
		int startY = (320-(onlineBlock.lines.length+localBlock.lines.length+3)*Layout.lineHeight)/2;
		onlineBlock.draw(g, PinballCanvas.instance.margin + 14, startY+Layout.lineHeight);
		if (selected == 0) {
			g.setClip(0, 0, 240, 320);
			// Stars sit at the left margin and 9 px in from the right margin, 2 px above the first
			// line of the option.
			g.drawImage(starImage, PinballCanvas.instance.margin, startY+Layout.lineHeight-2, 0);
			g.setClip(0, 0, 240, 320);
			g.drawImage(starImage, 240 - PinballCanvas.instance.margin - 9, startY+Layout.lineHeight-2, 0);
		}
		
		// Moves down past the first block and one blank line, so the second option follows it.
		startY += (onlineBlock.lines.length+1)*Layout.lineHeight;
		localBlock.draw(g, PinballCanvas.instance.margin + 14, startY+Layout.lineHeight);
		if (selected == 1) {
			int sy  = startY+Layout.lineHeight;
			// A three-line option gets its stars beside its middle line instead of its first.
			if (localBlock.lines.length == 3) {
				sy += Layout.lineHeight;
			}
			g.setClip(0, 0, 240, 320);
			g.drawImage(starImage, PinballCanvas.instance.margin, sy-2, 0);
			g.setClip(0, 0, 240, 320);
			g.drawImage(starImage, 240 - PinballCanvas.instance.margin - 9, sy-2, 0);
		}
	
		PinballCanvas.instance.menu.drawSoftKeys(g, PinballCanvas.strings[StringKeys.RESULT_LEFT_KEY], PinballCanvas.strings[StringKeys.RESULT_RIGHT_KEY]);
	}
	
	public final void clearScreen(Graphics g) {
		// Black fill first, so any part the background image does not cover, or the whole screen
		// when there is none, stays black.
		g.setColor(0x0);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 320);
		
		Image back = owner.canvas.getBackgroundImage();
		if (back != null) {
			g.drawImage(back, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
}
