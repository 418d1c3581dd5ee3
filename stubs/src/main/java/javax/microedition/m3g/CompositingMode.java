/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	private int blending = 68;

	public void setBlending(int mode) {
		blending = mode;
	}
}
