/*
 * Converts ints to and from 16.16 fixed point and does its multiply, divide, square root and
 * decimal parsing; products and shifted dividends widen to long so no intermediate overflows.
 */
package unnamed;

/**
 * 16.16 fixed-point arithmetic.
 */
public final class FixedMath {
	public static final int SHIFT = 16;
	public static final int ONE = 1 << SHIFT;

	public static int toFixed(int value) {
		return value << SHIFT;
	}

	/** Drops the fraction, rounding toward minus infinity. */
	public static int toInt(int fixed) {
		return fixed >> SHIFT;
	}

	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> SHIFT);
	}

	public static int divide(int a, int b) {
		return (int) (((long) a << SHIFT) / b);
	}

	/** Reads a decimal such as "-0.6" or "12.25". */
	public static int parse(String text) {
		boolean negative = text.startsWith("-");
		if (negative) {
			text = text.substring(1);
		}
		int dot = text.indexOf('.');
		int whole = Integer.parseInt(dot < 0 ? text : text.substring(0, dot));
		long fraction = 0;
		if (dot >= 0 && dot < text.length() - 1) {
			String digits = text.substring(dot + 1);
			long scale = 1;
			for (int i = 0; i < digits.length(); i++) {
				scale *= 10;
			}
			// For "12.25": digits "25", scale 100, (25 << 16) / 100 = 16384, added to 12 << 16 =
			// 786432 gives 802816.
			fraction = (Long.parseLong(digits) << SHIFT) / scale;
		}
		int value = (whole << SHIFT) + (int) fraction;
		return negative ? -value : value;
	}

	public static int sqrt(int fixed) {
		// sqrt(f / ONE) * ONE equals sqrt(f * ONE), so the result stays 16.16.
		return (int) Math.sqrt((double) fixed * ONE);
	}
}
