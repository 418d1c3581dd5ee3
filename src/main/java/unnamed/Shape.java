package unnamed;

/**
 * A collision shape on the board. PhysicsWorld keeps one in each slot and does the collision
 * work; a shape holds what every kind shares.
 */
public abstract class Shape {
	/** How the shape answers a hit: 0 a plain bounce, 2 a bumper kick, 3 a kicker kick, -1 dead. */
	public byte material;
	/** Hits are reported to the world's handler. */
	public boolean enabled;
	/** The box around the shape in fixed point; its middle is the shape's centre. */
	public int left;
	public int top;
	public int right;
	public int bottom;
	/** The ball was within reach in the last step: a contact is reported once, when it begins. */
	boolean touching;

	/**
	 * Takes the corners in either order. (10, 5) and (2, 8) give left 2, right 10, top 5 and
	 * bottom 8.
	 */
	final void setBox(int x1, int y1, int x2, int y2) {
		left = Math.min(x1, x2);
		right = Math.max(x1, x2);
		top = Math.min(y1, y2);
		bottom = Math.max(y1, y2);
	}
}
