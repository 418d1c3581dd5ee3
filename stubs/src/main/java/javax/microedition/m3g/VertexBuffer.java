/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	private VertexArray positions;
	private VertexArray colors;
	private VertexArray normals;
	private final VertexArray[] texCoords = new VertexArray[2];

	/**
	 * Scale and bias are dropped, unlike JSR 184.
	 */
	public void setPositions(VertexArray positions, float scale, float[] bias) {
		this.positions = positions;
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
		this.texCoords[index] = texCoords;
	}

	public void setColors(VertexArray colors) {
		this.colors = colors;
	}

	public void setNormals(VertexArray normals) {
		this.normals = normals;
	}

	public VertexArray getPositions(float[] scaleBias) {
		return positions;
	}

	public VertexArray getTexCoords(int index, float[] scaleBias) {
		return texCoords[index];
	}
}
