package unnamed;

public final class Animation extends Ranged {
	public int frameOffset = 0;
	public int startValue = 0;
		
	/**
	 * For example, with startFrame 2 and stepsPerFrame 10, current starts at 20.
	 */
	public Animation(int startFrame, int endValue, int frameSpan, int stepsPerFrame) {
		frameOffset = startFrame;
		this.endValue = endValue;
		valueStep = stepsPerFrame;
		current = startFrame * stepsPerFrame;
		startValue = startFrame * stepsPerFrame;
	}

	public final void setFrame(int frame) {
		current = frameToValue(frame);
	}
			
	public final int frameToValue(int frame) {
		// For example, with frameOffset 2 and valueStep 10, frame 3 maps to 50.
		return (frame + frameOffset) * valueStep;
	}
	
	public final int getValue() {
		return current;
	}
	
	public final boolean advance(boolean loop, boolean reverse) {
		// Each tick moves by valueStep*speed. When the end is passed, loop mode wraps to the
		// opposite bound and otherwise clamps, and the method returns true.
		int step = (int)(valueStep * speed);
		if (!reverse) {
			current += step;
			if (current >= endValue) {
				if (loop) {
					current = startValue;
				} else {
					current = endValue;
				}
				return true;
			}
		} else {
			current -= step;
			if (current <= startValue) {
				if (loop) {
					current = endValue;
				} else {
					current = startValue;
				}
				return true;
			}
		}		
		return false;
	}
}
