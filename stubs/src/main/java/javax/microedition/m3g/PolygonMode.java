/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	public static final int CULL_BACK = 160;
	public static final int CULL_FRONT = 161;
	public static final int CULL_NONE = 162;
	public static final int SHADE_FLAT = 164;
	public static final int SHADE_SMOOTH = 165;
	private int culling = CULL_BACK;
	private int shading = SHADE_SMOOTH;
	private boolean perspectiveCorrection;

	public void setCulling(int mode) {
		culling = mode;
	}

	public void setShading(int mode) {
		shading = mode;
	}

	public void setPerspectiveCorrectionEnable(boolean enable) {
		perspectiveCorrection = enable;
	}
}
