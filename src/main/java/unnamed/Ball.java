package unnamed;

/**
 * The game's ball: body 0 of the canvas's board. While captured the board does not step it; a
 * scripted run along a path (followPath) then moves it, and it may be held until resume().
 */
public final class Ball extends Actor {
	/** Board substeps per frame, read from table.cdb. */
	public static int stepCount = 1;
	/** The plunger's launch speed up the shooter lane, fixed pixels per substep. */
	private static final int LAUNCH_SPEED = FixedMath.parse("5");
	public boolean captured;
	public boolean launched;
	public boolean ready;
	public boolean resizing;
	public boolean shrinking;
	public boolean growing;
	public boolean grown;
	/** The ball's board position in pixels. */
	public int screenX;
	public int screenY;
	/** The velocity a scripted run or a held ball leaves with (script action 17). */
	public Vector2 velocity = new Vector2();
	/** The path points of a scripted run, the point being approached and the last one. */
	private int[] runPoints;
	private int runIndex;
	private int runEnd;
	private int holdX;
	private int holdY;
	private boolean holding;

	public Ball(int id, byte type, PinballCanvas game) {
		super(id, type, game);
	}

	public final void update() {
		super.update();
		if (runPoints != null) {
			run();
		}
		// Read after run(), so the screen position includes a scripted move made this frame.
		Vector2 p = game.board.getBodyPosition(0);
		screenX = FixedMath.toInt(p.x);
		screenY = FixedMath.toInt(p.y);
	}

	/** Back to the foot of the shooter lane, still and captured, waiting for the launch. */
	public final void reset() {
		setPosition(new Vector2(Layout.ballStartX, Layout.ballStartY));
		captured = true;
		launched = false;
		holding = false;
		runPoints = null;
	}

	/** The plunger: launches the ball from the foot of the shooter lane up into the table. */
	public final void release() {
		// reset puts the ball at rest and clears any run or hold, so the launch velocity has to be
		// set after it.
		reset();
		game.board.setBodyVelocity(0, new Vector2(0, -LAUNCH_SPEED));
		captured = false;
		launched = true;
	}

	/** Lets a held ball go with velocity; a ball not held is left alone. */
	public final void resume() {
		if (holding) {
			holding = false;
			captured = false;
			game.board.setBodyVelocity(0, velocity);
		}
	}

	/**
	 * A scripted run: the ball, captured, moves through the board path's points from startIndex to
	 * endIndex at the canvas's pathSpeed pixels a frame (path < 0: it stays where it is). At the
	 * end it is held at (holdX, holdY) pixels until resume() when they are not both 0, and is
	 * otherwise let go with velocity.
	 */
	public final void followPath(int path, int startIndex, int endIndex, int holdX, int holdY) {
		captured = true;
		holding = false;
		this.holdX = holdX;
		this.holdY = holdY;
		if (path < 0) {
			runPoints = null;
			endRun();
			return;
		}
		runPoints = game.board.getPathPoints(path);
		runIndex = startIndex;
		runEnd = endIndex;
		// Indices count points, and each point is two ints (x, y) in runPoints.
		game.board.setBodyPosition(0, new Vector2(runPoints[startIndex * 2], runPoints[startIndex * 2 + 1]));
	}

	private void run() {
		Vector2 p = new Vector2(game.board.getBodyPosition(0));
		// pathSpeed is whole pixels: 3 becomes 196608 in 16.16.
		int left = FixedMath.toFixed(game.pathSpeed);
		// Walks up to pathSpeed pixels along the points, passing those it reaches.
		while (left > 0) {
			Vector2 to = new Vector2(runPoints[runIndex * 2], runPoints[runIndex * 2 + 1]);
			to.subtract(p);
			int distance = to.length();
			// The point is out of reach this frame: the ball moves only the budget left towards it
			// and stops.
			if (distance > left) {
				to.normalize();
				to.scale(left);
				p.add(to);
				break;
			}
			p.add(to);
			left -= distance;
			if (runIndex == runEnd) {
				runPoints = null;
				break;
			}
			// Steps towards runEnd, so a run can go through the points backwards.
			runIndex += runEnd > runIndex ? 1 : -1;
		}
		game.board.setBodyPosition(0, p);
		if (runPoints == null) {
			endRun();
		}
	}

	private void endRun() {
		if (holdX != 0 || holdY != 0) {
			// The hold point is in whole pixels, so it is converted here. (0, 0) cannot be a hold
			// point, since it means let go.
			setPosition(new Vector2(FixedMath.toFixed(holdX), FixedMath.toFixed(holdY)));
			holding = true;
		} else {
			captured = false;
			game.board.setBodyVelocity(0, velocity);
		}
	}

	/** Sets the actor's position only, not the body's. */
	public final void moveTo(int x, int y) {
		moveTo(x, y, speed);
	}

	/** Puts the ball's body there, at rest. */
	public final void setPosition(Vector2 position) {
		game.board.setBodyPosition(0, position);
	}
}
