package unnamed;

/**
 * Places the renderer's camera (a CameraView) and tells its axes. World z is up: the camera is
 * never rolled.
 */
public final class CameraHolder {
	/** Vertical field of view in degrees, and its half angle's tangent. */
	static final float FIELD_OF_VIEW = 60.0f;
	/**
	 * tan(30 degrees), half of FIELD_OF_VIEW, so the two must change together.
	 */
	static final float TAN_HALF_FIELD = 0.57735027f;
	private static final float[] WORLD_UP = {
		0.0f, 0.0f, 1.0f
	};
	private CameraView view = new CameraView();
	private float[] direction = new float[3];
	private float[] matrix = new float[16];

	/** The CameraView that Renderer3D renders with. */
	public Object getCamera() {
		return view;
	}

	/**
	 * Puts the camera at eye looking at target, with a perspective over the viewport that Log
	 * holds (the renderer's clip).
	 */
	final void place(float[] eye, float[] target) {
		direction[0] = target[0] - eye[0];
		direction[1] = target[1] - eye[1];
		direction[2] = target[2] - eye[2];
		view.cameraTransform.lookAt(eye, direction, WORLD_UP);
		// Near plane 50 and far plane 20000 world units. The aspect is taken from the clip on
		// every place.
		view.camera.setPerspective(FIELD_OF_VIEW, (float) Log.clipWidth / Log.clipHeight, 50.0f, 20000.0f);
	}

	/** The camera's right axis in world coordinates, of unit length. */
	public final void getRightVector(float[] out) {
		axis(0, out);
	}

	/** The camera's up axis in world coordinates, of unit length. */
	public final void getUpVector(float[] out) {
		axis(1, out);
	}

	// Column c of the camera-to-world matrix is the camera's axis c in the world.
	private void axis(int column, float[] out) {
		view.cameraTransform.getMatrix(matrix);
		// Reads rows 0 to 2 of the column from a row-major 4x4 array.
		out[0] = matrix[column];
		out[1] = matrix[4 + column];
		out[2] = matrix[8 + column];
	}
}
