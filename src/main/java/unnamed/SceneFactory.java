package unnamed;

/**
 * The one place the scene's renderer, transforms, materials, meshes, models and sprites are made.
 */
public final class SceneFactory {
	/** The identity transform that meshes placed directly in world coordinates are drawn with. */
	private static final CameraTransform identity = new CameraTransform();

	public static Renderer3D createRenderer() {
		return new Renderer3D();
	}

	public static CameraTransform createTransform() {
		return new CameraTransform();
	}

	/** One shared identity transform: callers must not change it. */
	public static CameraTransform defaultTransform() {
		// Every call returns the same object, so a change to it would move every mesh drawn with
		// it.
		return identity;
	}

	/** See TexturedAppearance for the meaning of each value; a null texturePath gives no texture. */
	public static Material createMaterial(int shading, String texturePath, int textureBlend, int blendMode, int culling) {
		return new TexturedAppearance(shading, texturePath, textureBlend, blendMode, culling);
	}

	/**
	 * An empty mesh of quadCount primitives (kind 0 triangles, 1 quads), filled one at a time by
	 * MeshHolder.addQuad or rewritten in place by setPositions, setTexCoords and setColors.
	 */
	public static MeshHolder createDynamicMesh(int kind, Material appearance, int quadCount) {
		// The mesh is sized in vertices, like the other constructors: quadCount times the vertices
		// of one primitive of that kind.
		return new MeshHolder(kind, appearance, quadCount * MeshHolder.verticesOf(kind));
	}

	/** A mesh of the given vertices (x, y, z each); normals, colors and texCoords may be null. */
	public static MeshHolder createMesh(short[] positions, short[] normals, byte[] colors, short[] texCoords, int kind, Material appearance) {
		// Three shorts per vertex, so 30 positions give 10 vertices; a length that is not a
		// multiple of 3 drops the remainder.
		MeshHolder mesh = new MeshHolder(kind, appearance, positions.length / 3);
		mesh.setData(positions, normals, colors, texCoords);
		return mesh;
	}

	/** An empty mesh of vertexCount vertices, filled by MeshHolder.setData. */
	public static MeshHolder createMesh(int kind, Material appearance, int vertexCount) {
		return new MeshHolder(kind, appearance, vertexCount);
	}

	/** The node called name in a scene file; its ids come from the .xml file of the same name. */
	public static RenderNode loadMesh(String file, String name) {
		return new Model3DEntity(file, name);
	}

	public static ActionSetBase loadActionSet(String file) {
		return new ActionSet(file);
	}

	public static BallSprite createBallSprite(byte format, String texturePath, int blendMode, int quadCount) {
		return new BallSprite(format, texturePath, blendMode, quadCount);
	}

	/** The value as a vertex coordinate, clamped to the short range instead of wrapping. */
	public static short toShort(float value) {
		if (value > Short.MAX_VALUE) {
			return Short.MAX_VALUE;
		}
		if (value < Short.MIN_VALUE) {
			return Short.MIN_VALUE;
		}
		// Inside the range the cast truncates toward zero: 12.9 gives 12 and -12.9 gives -12. NaN
		// fails both tests and gives 0.
		return (short) value;
	}
}
