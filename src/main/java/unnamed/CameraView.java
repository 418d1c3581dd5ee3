package unnamed;

/** The renderer's camera: its projection and where it stands (camera-to-world). */
public final class CameraView {
	/**
	 * Both are created with the view and kept, and CameraHolder.place updates them.
	 */
	public javax.microedition.m3g.Camera camera = new javax.microedition.m3g.Camera();
	public CameraTransform cameraTransform = new CameraTransform();
}
