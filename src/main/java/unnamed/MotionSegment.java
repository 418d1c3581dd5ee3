package unnamed;

public final class MotionSegment extends Shape {
	public FixedVector startPosition;
	public FixedVector endPosition;
	public FixedVector displacement;
	public int length;

	public MotionSegment() {
		startPosition = new FixedVector();
		endPosition = new FixedVector();
	}

	/**
	 * When Physics.precomputeSegments is off, displacement and length keep whatever values they
	 * held before.
	 */
	public final void setSegment(FixedVector startFixed, FixedVector endFixed) {
		startPosition.set(startFixed);
		endPosition.set(endFixed);
		if (Physics.precomputeSegments) {
			displacement = null;
			displacement = new FixedVector(endFixed);
			displacement.subtract(startFixed);
			length = displacement.length();
		}
	}
}
