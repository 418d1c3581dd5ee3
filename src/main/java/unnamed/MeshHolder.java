package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * A mesh made in code. Kind 0 draws every 3 vertices as a triangle, kind 1 every 4 as a quad: a
 * strip of the triangles 0-1-2 and 1-2-3, so corners go top-left, bottom-left, top-right,
 * bottom-right (or any order where the diagonal is 1-2). Per vertex: positions x, y, z and
 * normals as shorts, colors as R, G, B, A bytes, texCoords s, t as shorts counted in texels of the
 * material's texture. Vertices never written stay at the origin and draw nothing.
 */
public final class MeshHolder {
	public Material appearance;
	private GeometryHolder geometry;
	private int vertexCount;
	private int verticesPerPrimitive;
	private int filled;
	private VertexArray positions;
	private VertexArray normals;
	private VertexArray colors;
	private VertexArray texCoords;

	MeshHolder(int kind, Material appearance, int vertexCount) {
		this.appearance = appearance;
		this.vertexCount = vertexCount;
		verticesPerPrimitive = verticesOf(kind);
		geometry = new GeometryHolder();
		geometry.vertexBuffer = new VertexBuffer();
		// 3 components per vertex, each a 2-byte short.
		positions = new VertexArray(vertexCount, 3, 2);
		// Scale 1 with no bias, so positions are used as the shorts given.
		geometry.vertexBuffer.setPositions(positions, 1.0f, null);
		// Vertices beyond the last whole primitive get no strip. For example, 10 vertices of kind
		// 1 give 2 strips, and the last 2 vertices are never drawn.
		int[] strips = new int[vertexCount / verticesPerPrimitive];
		for (int i = 0; i < strips.length; i++) {
			strips[i] = verticesPerPrimitive;
		}
		// One strip per primitive: a 4-vertex strip in the quad's corner order is its two
		// triangles.
		geometry.indexBuffer = new TriangleStripArray(0, strips);
	}

	static int verticesOf(int kind) {
		return kind == 0 ? 3 : 4;
	}

	public Object getMesh() {
		return geometry;
	}

	/**
	 * Writes the next unused primitive (null arrays are left out) and returns its index, or -1
	 * when every primitive is in use.
	 */
	public final int addQuad(short[] positions, short[] normals, byte[] colors, short[] texCoords) {
		// For example, 12 vertices of kind 1 hold 3 quads, and the 4th call returns -1.
		if ((filled + 1) * verticesPerPrimitive > vertexCount) {
			return -1;
		}
		int first = filled * verticesPerPrimitive;
		write(first, positions, normals, colors, texCoords);
		// Returns the index that was just written, then counts it as used.
		return filled++;
	}

	public final void setPositions(int quad, short[] values) {
		// The quad's first vertex is quad times its vertex count. For example, quad 2 of kind 1
		// starts at vertex 8.
		positions.set(quad * verticesPerPrimitive, values.length / 3, values);
	}

	public final void setTexCoords(int quad, short[] texCoords) {
		texCoordArray().set(quad * verticesPerPrimitive, texCoords.length / 2, texCoords);
	}

	public final void setColors(int quad, byte[] colors) {
		colorArray().set(quad * verticesPerPrimitive, colors.length / 4, colors);
	}

	/** Writes the arrays from the first vertex on; null arrays are left as they were. */
	public final void setData(short[] positions, short[] normals, byte[] colors, short[] texCoords) {
		// filled is not changed, so addQuad goes on from its own count.
		write(0, positions, normals, colors, texCoords);
	}

	/** Rewrites the positions from the first vertex on. */
	public final void setVertices(short[] values) {
		positions.set(0, values.length / 3, values);
	}

	private void write(int first, short[] positionValues, short[] normalValues, byte[] colorValues, short[] texCoordValues) {
		if (positionValues != null) {
			positions.set(first, positionValues.length / 3, positionValues);
		}
		if (normalValues != null) {
			normalArray().set(first, normalValues.length / 3, normalValues);
		}
		if (colorValues != null) {
			colorArray().set(first, colorValues.length / 4, colorValues);
		}
		if (texCoordValues != null) {
			texCoordArray().set(first, texCoordValues.length / 2, texCoordValues);
		}
	}

	// The optional arrays are made when first written, so a mesh without them is drawn without.
	private VertexArray normalArray() {
		if (normals == null) {
			normals = new VertexArray(vertexCount, 3, 2);
			geometry.vertexBuffer.setNormals(normals);
		}
		return normals;
	}

	private VertexArray colorArray() {
		if (colors == null) {
			// 4 components per vertex, one byte each.
			colors = new VertexArray(vertexCount, 4, 1);
			geometry.vertexBuffer.setColors(colors);
		}
		return colors;
	}

	private VertexArray texCoordArray() {
		if (texCoords == null) {
			// The texture is read only when this array is made, so a later change of texture does
			// not rescale.
			texCoords = new VertexArray(vertexCount, 2, 2);
			// Coordinates count texels, so the scale is one over the texture's width.
			float scale = 1.0f;
			Texture2D texture = ((Appearance) appearance.getAppearance()).getTexture(0);
			if (texture != null) {
				// For example, with a 64-texel-wide texture, the coordinate 32 becomes 0.5.
				scale = 1.0f / texture.getImage().getWidth();
			}
			geometry.vertexBuffer.setTexCoords(0, texCoords, scale, null);
		}
		return texCoords;
	}
}
