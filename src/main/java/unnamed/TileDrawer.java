package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Draws one rectangle of an image, as the panels and bars are cut from their images. */
public final class TileDrawer {
	/** Draws the width x height region at srcX, srcY of the image at x, y with a MIDP anchor. */
	public static void drawTile(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
		// TRANS_NONE draws the region neither rotated nor mirrored. The anchor applies to the
		// region's width and height.
		g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, anchor);
	}
}
