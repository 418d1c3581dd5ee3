package unnamed;

/**
 * Play input shared by the scene and the physics: the flipper states, gravity and the top speed.
 */
public final class Input {
	/** Added to the ball's velocity every physics step, in fixed point. */
	public static final Vector2 gravity = new Vector2(0, FixedMath.parse("0.03"));
	/** The ball's top speed per step, in fixed point. */
	public static final int maxSpeed = FixedMath.toFixed(5);
	/**
	 * Set by PhysicsWorld.setLeftFlipper and setRightFlipper, and read on every physics substep to
	 * turn the flippers.
	 */
	public static boolean leftFlipper;
	public static boolean rightFlipper;

	public static boolean isLeftPressed() {
		return leftFlipper;
	}

	public static boolean isRightPressed() {
		return rightFlipper;
	}

	public static boolean hasPendingKeys() {
		return Keys.hasPendingKeys();
	}

	public static void clearKeys() {
		Keys.clearKeys();
	}
}
