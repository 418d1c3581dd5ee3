/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {
	/**
	 * Fixed at two; JSR 184 devices vary.
	 */
	private final Texture2D[] textures = new Texture2D[2];
	private CompositingMode compositingMode;
	private PolygonMode polygonMode;

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public Texture2D getTexture(int index) {
		return textures[index];
	}

	public CompositingMode getCompositingMode() {
		return compositingMode;
	}

	public void setCompositingMode(CompositingMode mode) {
		compositingMode = mode;
	}

	public void setPolygonMode(PolygonMode mode) {
		polygonMode = mode;
	}
}
