/*
 * Stand-in for JSR 184 (Mobile 3D Graphics), which no registry serves: only the members the game
 * calls. It is not the real renderer and draws nothing.
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	private final int componentCount;
	private final Object values;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		componentCount = numComponents;
		// Sizes besides 1 and 2 make shorts; JSR 184 throws.
		values = componentSize == 1 ? (Object) new byte[numVertices * numComponents] : new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, short[] src) {
		System.arraycopy(src, 0, values, firstVertex * componentCount, numVertices * componentCount);
	}

	public void set(int firstVertex, int numVertices, byte[] src) {
		System.arraycopy(src, 0, values, firstVertex * componentCount, numVertices * componentCount);
	}

	public void get(int firstVertex, int numVertices, short[] dst) {
		System.arraycopy(values, firstVertex * componentCount, dst, 0, numVertices * componentCount);
	}
}
