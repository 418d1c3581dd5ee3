/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
	public static final int RGBA = 100;
	private final int format;
	private final int width;
	private final int height;

	/** Takes an LCDUI Image, as the real class does; the pixels are not kept. */
	public Image2D(int format, Object image) {
		this.format = format;
		this.width = ((Image) image).getWidth();
		this.height = ((Image) image).getHeight();
	}

	public int getWidth() {
		return width;
	}
}
