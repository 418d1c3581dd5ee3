/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

public class SkinnedMesh extends Mesh {
	/**
	 * Skeleton ignored; JSR 184 needs one.
	 */
	public SkinnedMesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance, Group skeleton) {
		super(vertices, submesh, appearance);
	}
}
