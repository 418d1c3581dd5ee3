package unnamed;

/**
 * A 2D vector of fixed-point values.
 */
public final class Vector2 {
	public int x;
	public int y;

	public Vector2() {
	}

	public Vector2(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 v) {
		x = v.x;
		y = v.y;
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void set(Vector2 v) {
		x = v.x;
		y = v.y;
	}

	public final void add(Vector2 v) {
		x += v.x;
		y += v.y;
	}

	public final void subtract(Vector2 v) {
		x -= v.x;
		y -= v.y;
	}

	public final void scale(int factor) {
		x = FixedMath.mul(x, factor);
		y = FixedMath.mul(y, factor);
	}

	public final int length() {
		// Squares in double, since int squares of large fixed-point components overflow; the
		// result is truncated, in the same fixed-point units as x and y.
		return (int) Math.sqrt((double) x * x + (double) y * y);
	}

	public final boolean isZero() {
		return x == 0 && y == 0;
	}

	/** Scales the vector to unit length; a zero vector stays zero. */
	public final void normalize() {
		int length = length();
		// A zero vector has no direction, and dividing by its length would divide by zero.
		if (length != 0) {
			x = FixedMath.divide(x, length);
			y = FixedMath.divide(y, length);
		}
	}

	/** Makes the vector longer by amount (shorter when negative), keeping its direction. */
	public final void extend(int amount) {
		int length = length();
		if (length != 0) {
			// The factor is the new length over the old, so the result has length length + amount.
			scale(FixedMath.divide(length + amount, length));
		}
	}

	public static int dot(Vector2 a, Vector2 b) {
		return FixedMath.mul(a.x, b.x) + FixedMath.mul(a.y, b.y);
	}
}
