/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	private static Graphics3D instance;
	private Object target;
	private Camera camera;

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public int addLight(Light light, Transform transform) {
		// JSR 184 stores the light and returns its index; this stub keeps none and returns 0.
		return 0;
	}

	/** As the real one, it takes a Graphics and refuses a second target before release. */
	public void bindTarget(Object target, boolean depthBuffer, int hints) {
		if (!(target instanceof Graphics)) {
			throw new IllegalArgumentException("target is not a Graphics");
		}
		if (this.target != null) {
			throw new IllegalStateException("a target is already bound");
		}
		this.target = target;
	}

	public void releaseTarget() {
		target = null;
	}

	/** As the real one, it needs a bound target; the camera is needed only to render. */
	public void clear(Background background) {
		if (target == null) {
			throw new IllegalStateException("no target");
		}
	}

	public void setCamera(Camera camera, Transform transform) {
		this.camera = camera;
	}

	public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
		checkTarget();
		if (vertices == null || triangles == null || appearance == null) {
			throw new NullPointerException();
		}
	}

	public void render(Node node, Transform transform) {
		checkTarget();
		if (node == null) {
			throw new NullPointerException();
		}
	}

	private void checkTarget() {
		if (target == null || camera == null) {
			throw new IllegalStateException("no target or camera");
		}
	}
}
