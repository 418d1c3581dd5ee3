/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
	private final Appearance[] appearances;

	/**
	 * Nulls pass; JSR 184 throws NullPointerException.
	 */
	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		appearances = new Appearance[] { appearance };
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}

	public void setAppearance(int index, Appearance appearance) {
		appearances[index] = appearance;
	}
}
