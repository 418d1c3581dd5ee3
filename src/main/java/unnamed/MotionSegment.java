package unnamed;

public final class MotionSegment extends Shape {
	public Vector2 startPosition;
	public Vector2 endPosition;
	public Vector2 displacement;
	public int length;

	public MotionSegment() {
		startPosition = new Vector2();
		endPosition = new Vector2();
	}

	/**
	 * When PhysicsWorld.precomputeSegments is off, displacement and length keep whatever values they
	 * held before.
	 */
	public final void setSegment(Vector2 startFixed, Vector2 endFixed) {
		startPosition.set(startFixed);
		endPosition.set(endFixed);
		if (PhysicsWorld.precomputeSegments) {
			displacement = null;
			displacement = new Vector2(endFixed);
			displacement.subtract(startFixed);
			length = displacement.length();
		}
	}
}
