package unnamed;

import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.VertexBuffer;

/** The vertices and the primitives of a MeshHolder, as Renderer3D renders them. */
public final class GeometryHolder {
	public VertexBuffer vertexBuffer;
	/**
	 * MeshHolder always sets a TriangleStripArray here.
	 */
	public IndexBuffer indexBuffer;
}
