/*
 * Draws camera-facing textured quads that all live in one dynamic mesh. The constructor builds a
 * material and a mesh with room for quadCount quads. addVertices claims a quad slot and keeps a
 * copy of its data. updateQuad later rebuilds that slot's four corners around a position from the
 * camera's right and up vectors. render draws the whole mesh with a transform that this class
 * never changes. cameraRight, cameraUp and quadCoords are scratch arrays that every updateQuad
 * call reuses.
 */
package unnamed;

public final class BallSprite {
	public byte kind;
	private MeshHolder mesh;
	private CameraTransform transform;
	public short[] vertexData;
	public short[] texCoordData;
	/**
	 * Filled from the camera at the start of each updateQuad call; cameraUp is filled the same
	 * way.
	 */
	public float[] cameraRight;
	public float[] cameraUp;
	/**
	 * Scratch buffer for one quad's four corners, x, y and z each, which updateQuad passes to the
	 * mesh.
	 */
	public short[] quadCoords;
	public short[] zeroBuffer;

	/**
	 * spriteFormat chooses the quad shape in updateQuad: 0 centres the quad on position, and 1
	 * extends it to one side. quadCount is the buffer's quad capacity.
	 */
	public BallSprite(byte spriteFormat, String texturePath, int blendMode, int quadCount) {
		transform = SceneFactory.createTransform();
		cameraRight = new float[3];
		cameraUp = new float[3];
		quadCoords = new short[12];
		zeroBuffer = new short[12];
		kind = spriteFormat;
		Material appearance = SceneFactory.createMaterial(0, texturePath, 0, blendMode, 0);
		initBuffers(appearance, quadCount);
	}

	private void initBuffers(Material appearance, int quadCount) {
		mesh = SceneFactory.createDynamicMesh(1, appearance, quadCount);
		vertexData = new short[quadCount * 3];
		texCoordData = new short[quadCount * 2];
	}

	public final int addVertices(short[] vertices, short[] texCoords) {
		int bufferIdx;
		// A negative index from the mesh means no slot was free; nothing is copied and the caller
		// gets that negative index back.
		if ((bufferIdx = mesh.addQuad(vertices, null, null, texCoords)) < 0) {
			System.out.println("vertex buffer full");
			return bufferIdx;
		}
		// The copies keep the buffer's layout: quad bufferIdx starts at bufferIdx times one quad's
		// values.
		int offset = bufferIdx * vertices.length;
		// For example, slot 2 with 12 vertex values copies into vertexData[24] through
		// vertexData[35].
		for (int idx = offset; idx < offset + vertices.length; idx++) {
			vertexData[idx] = vertices[idx - offset];
		}

		// Texture coordinates are optional; a null array skips this copy.
		if (texCoords != null) {
			offset = bufferIdx * texCoords.length;
			for (int idx = offset; idx < offset + texCoords.length; idx++) {
				texCoordData[idx] = texCoords[idx - offset];
			}

		}
		return bufferIdx;
	}

	public final void updateQuad(int bufferIdx, CameraHolder camera, float width, float thickness,
			float[] position, short[] texCoords, byte[] colors) {
		camera.getRightVector(cameraRight);
		camera.getUpVector(cameraUp);

		float centerX = position[0];
		float centerY = position[1];
		float centerZ = position[2];
		float topLeftX = 0.0F;
		float topLeftY = 0.0F;
		float topLeftZ = 0.0F;
		float bottomLeftX = 0.0F;
		float bottomLeftY = 0.0F;
		float bottomLeftZ = 0.0F;
		float topRightX = 0.0F;
		float topRightY = 0.0F;
		float topRightZ = 0.0F;
		float bottomRightX = 0.0F;
		float bottomRightY = 0.0F;
		float bottomRightZ = 0.0F;

		// Kind 0 centres the quad: each corner is position plus or minus up*width and plus or
		// minus right*thickness. With up (0,1,0), right (1,0,0), width 10 and thickness 4 at the
		// origin, top left is (-4,-10), bottom left (-4,10), top right (4,-10) and bottom right
		// (4,10).
		if (kind == 0) {
			topLeftX = centerX - (cameraUp[0] * width + cameraRight[0] * thickness);
			topLeftY = centerY - (cameraUp[1] * width + cameraRight[1] * thickness);
			topLeftZ = centerZ - (cameraUp[2] * width + cameraRight[2] * thickness);
			bottomLeftX = centerX + (cameraUp[0] * width - cameraRight[0] * thickness);
			bottomLeftY = centerY + (cameraUp[1] * width - cameraRight[1] * thickness);
			bottomLeftZ = centerZ + (cameraUp[2] * width - cameraRight[2] * thickness);
			topRightX = centerX - (cameraUp[0] * width - cameraRight[0] * thickness);
			topRightY = centerY - (cameraUp[1] * width - cameraRight[1] * thickness);
			topRightZ = centerZ - (cameraUp[2] * width - cameraRight[2] * thickness);
			bottomRightX = centerX + (cameraUp[0] * width + cameraRight[0] * thickness);
			bottomRightY = centerY + (cameraUp[1] * width + cameraRight[1] * thickness);
			bottomRightZ = centerZ + (cameraUp[2] * width + cameraRight[2] * thickness);
		} else if (kind == 1) {
			topLeftX = centerX - cameraUp[0] * width;
			topLeftY = centerY - cameraUp[1] * width;
			topLeftZ = centerZ - cameraUp[2] * width;
			bottomLeftX = centerX + cameraUp[0] * width;
			bottomLeftY = centerY + cameraUp[1] * width;
			bottomLeftZ = centerZ + cameraUp[2] * width;
			topRightX = centerX - cameraUp[0] * width + cameraRight[0] * thickness * 2.0F;
			topRightY = centerY - cameraUp[1] * width + cameraRight[1] * thickness * 2.0F;
			topRightZ = centerZ - cameraUp[2] * width + cameraRight[2] * thickness * 2.0F;
			bottomRightX = centerX + cameraUp[0] * width + cameraRight[0] * thickness * 2.0F;
			bottomRightY = centerY + cameraUp[1] * width + cameraRight[1] * thickness * 2.0F;
			bottomRightZ = centerZ + cameraUp[2] * width + cameraRight[2] * thickness * 2.0F;
		}

		// Corners are stored as top left, bottom left, top right, bottom right, each as x, y, z.
		quadCoords[0] = SceneFactory.toShort(topLeftX);
		quadCoords[1] = SceneFactory.toShort(topLeftY);
		quadCoords[2] = SceneFactory.toShort(topLeftZ);
		quadCoords[3] = SceneFactory.toShort(bottomLeftX);
		quadCoords[4] = SceneFactory.toShort(bottomLeftY);
		quadCoords[5] = SceneFactory.toShort(bottomLeftZ);
		quadCoords[6] = SceneFactory.toShort(topRightX);
		quadCoords[7] = SceneFactory.toShort(topRightY);
		quadCoords[8] = SceneFactory.toShort(topRightZ);
		quadCoords[9] = SceneFactory.toShort(bottomRightX);
		quadCoords[10] = SceneFactory.toShort(bottomRightY);
		quadCoords[11] = SceneFactory.toShort(bottomRightZ);
		mesh.setPositions(bufferIdx, quadCoords);

		// Null texture coordinates or colours leave the slot's earlier values in the mesh.
		if (texCoords != null) {
			mesh.setTexCoords(bufferIdx, texCoords);
		}
		if (colors != null) {
			mesh.setColors(bufferIdx, colors);
		}
	}

	public final void render(Renderer3D renderer) {
		renderer.renderMesh(mesh, transform);
	}
}
