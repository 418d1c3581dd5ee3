/*
 * Stand-in for the Nokia UI API's DirectUtils, a device API that no registry serves: only the
 * member the game calls. It hands back a DirectGraphics over the given Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
