package unnamed;

/**
 * Debug output, and the viewport the 3D renderer clips to.
 */
public final class Log {
	public static int clipX;
	public static int clipY;
	/**
	 * The default viewport is 240 by 320 at the origin, the same area that PhysicsWorld.draw
	 * fills.
	 */
	public static int clipWidth = 240;
	public static int clipHeight = 320;
	/** Whether the 3D renderer binds its target with a depth buffer. */
	public static boolean depthBuffer = true;

	public static void print(String message) {
		System.out.println(message);
	}

	public static void setViewport(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}
}
