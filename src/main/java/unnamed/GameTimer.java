package unnamed;

/**
 * A countdown in game time. elapsed is the game time in milliseconds run since the countdown
 * began and end the time at which it ends, so (end - elapsed) / 1000 is the whole seconds left
 * (the HUD shows it). Setting elapsed to 0 (script action 20) runs the countdown again from its
 * beginning; adding to end (action 38) gives it more time. tick() runs it by the length of the
 * last frame while the game is played, and stops at end.
 */
public final class GameTimer {
	/** check kind: time is left; the limit is not used. */
	private static final int RUNNING = 0;
	/** check kind: no time is left; the limit is not used. */
	private static final int EXPIRED = 1;
	/** check kind: time is left, but fewer than limit whole seconds. */
	private static final int HURRY = 2;
	/** check kind: at least limit whole seconds have run since the countdown began. */
	private static final int ELAPSED = 3;
	public long elapsed;
	public long end;
	private final PinballCanvas canvas;

	public GameTimer(PinballCanvas canvas) {
		this.canvas = canvas;
	}

	/** A new countdown of the given length (script action 14). */
	public final void setDuration(long millis) {
		elapsed = 0;
		end = millis;
	}

	/** The given time is left from now on; the time already run is kept (script action 19). */
	public final void reset(long millis) {
		// For example, elapsed 4000 and reset(3000) give end 7000.
		end = elapsed + millis;
	}

	/** The verdict of script condition 11 for one of the kinds above; other kinds fail. */
	public final boolean check(int kind, int limit) {
		switch (kind) {
		case RUNNING:
			return elapsed < end;
		case EXPIRED:
			return elapsed >= end;
		case HURRY:
			// For example, with end 10000 and elapsed 4500, 5 whole seconds are left, which is
			// true for limit 6 and false for limit 5.
			return elapsed < end && (end - elapsed) / 1000L < limit;
		case ELAPSED:
			return elapsed / 1000L >= limit;
		default:
			return false;
		}
	}

	public final void tick() {
		elapsed += canvas.frameTime;
		// Clamped so elapsed never passes end. EXPIRED then holds exactly, and reset adds from
		// end.
		if (elapsed > end) {
			elapsed = end;
		}
	}
}
