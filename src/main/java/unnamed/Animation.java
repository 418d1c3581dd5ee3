package unnamed;

public final class Animation extends Ranged {
	public int frameOffset = 0;
	public int startValue = 0;
		
	/**
	 * max holds the value step per frame, and min holds the end value. For example, with
	 * startFrame 2 and stepsPerFrame 10, current starts at 20.
	 */
	public Animation(int startFrame, int minSteps, int maxSteps, int stepsPerFrame) {
		frameOffset = startFrame;
		min = minSteps;
		max = stepsPerFrame;
		current = startFrame * stepsPerFrame;
		startValue = startFrame * stepsPerFrame;
	}

	public final void setFrame(int frame) {
		current = frameToValue(frame);
	}
			
	public final int frameToValue(int frame) {
		// For example, with frameOffset 2 and max 10, frame 3 maps to 50.
		return (frame + frameOffset) * max;
	}
	
	public final int getValue() {
		return current;
	}
	
	public final boolean advance(boolean mb, boolean rev) {
		// Each tick moves by max*speed. When the end is passed, loop mode (mb) wraps to the
		// opposite bound and otherwise clamps, and the method returns true.
		int step = (int)(max * speed);
		if (!rev) {
			current += step;
			if (current >= min) {
				if (mb) {
					current = startValue;
				} else {
					current = min;
				}
				return true;
			}
		} else {
			current -= step;
			if (current <= startValue) {
				if (mb) {
					current = min;
				} else {
					current = startValue;
				}
				return true;
			}
		}		
		return false;
	}
}
