/*
 * Stand-in for the Nokia UI API's DirectGraphics: a Graphics wrapper that the game only obtains.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}
}
