/*
 * Shared range state for Animation: end bound, step size, current value and speed.
 */
package unnamed;

public abstract class Ranged {
	public int endValue;
	public int valueStep;
	public int current;
	public float speed = 1;
}
