package unnamed;

/**
 * The one camera of the menus and the game (world units: x right, y up the table, z up from its
 * surface). Its mode says where it stands:
 * 0-4 the camera types of the settings, in play: 0 close behind and above the ball, 1 farther
 * back and higher, 2 high above the ball looking almost straight down, 3 a fixed view of the whole
 * table from beyond its bottom end, 4 a fixed steep view from high above the bottom end;
 * 6 flies the menu path; 7 the drop-sequence view of TableScene.bumperPosition; 8 the intro
 * overview before play. Except in mode 6, each frame moves the camera a quarter of the way to
 * where its mode puts it, so it follows the ball smoothly and glides from one mode to the next.
 */
public final class Camera {
	private static Camera instance;
	/**
	 * -1 until setMode, and aim's default case then gives the intro overview.
	 */
	public byte mode = -1;
	public CameraHolder transform = new CameraHolder();

	/**
	 * The table size until setTableSize is called: 2560 by about 4427 units.
	 */
	private float halfWidth = 1280.0f;
	private float halfHeight = 2213.3333f;
	private float[][] path;
	private boolean loop;
	private float pathPosition;
	private float pathSpeed;
	private float heading;
	private float pitch;
	private float[] eye = new float[3];
	private float[] center = new float[3];
	private float[] goalEye = new float[3];
	private float[] goalCenter = new float[3];
	private float[] followed = new float[3];
	private boolean placed;
	private int horizonY;
	private float scroll;

	public static Camera getInstance() {
		if (instance == null) {
			instance = new Camera();
		}
		return instance;
	}

	/** The table's size in world units; it is centred on the origin. */
	public final void setTableSize(float width, float height) {
		halfWidth = width / 2;
		halfHeight = height / 2;
	}

	public final void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * The points (x, y, z) that mode 6 flies through on a smooth curve, from the first on. With
	 * loop, the last two points must repeat the first two: the flight then goes on from the first
	 * point when it reaches the second-last. Without, it stops at the last point.
	 */
	public final void setPath(float[][] points, boolean loop) {
		path = points;
		this.loop = loop;
		pathPosition = 0;
	}

	/**
	 * How mode 6 flies: heading is the angle in degrees the view turns right of the direction of
	 * flight, speed how far each step moves along the path (in path points, so 0.01 takes 100
	 * steps from one point to the next), pitch the angle in degrees the view tilts up (negative
	 * looks down).
	 */
	public final void rotate(float heading, float speed, float pitch) {
		this.heading = (float) Math.toRadians(heading);
		pathSpeed = speed;
		this.pitch = (float) Math.toRadians(pitch);
	}

	/**
	 * One menu frame: in mode 6 the flight moves one step, looking at target when it is not null;
	 * in other modes the camera places itself as lookAt does, at the last position followed when
	 * target is null.
	 */
	public final void setTarget(float[] target) {
		if (mode == 6) {
			fly(target);
		} else {
			lookAt(target != null ? target : followed);
		}
	}

	/** One game frame with the ball's world position: the camera moves as its mode says. */
	public final void lookAt(float[] target) {
		if (mode == 6) {
			fly(target);
			return;
		}
		followed[0] = target[0];
		followed[1] = target[1];
		followed[2] = target[2];
		aim();
		for (int i = 0; i < 3; i++) {
			// The first placement jumps straight to the goal, so the camera does not glide in from
			// the origin.
			if (placed) {
				// Quarter-way easing: a 400-unit gap closes to 300, then to 225, and so on.
				eye[i] += (goalEye[i] - eye[i]) * 0.25f;
				center[i] += (goalCenter[i] - center[i]) * 0.25f;
			} else {
				eye[i] = goalEye[i];
				center[i] = goalCenter[i];
			}
		}
		placed = true;
		apply();
	}

	/** The screen row of the horizon, where the sky band starts: 0 to 320. */
	public final int getHorizonY() {
		return horizonY;
	}

	/**
	 * How far the sky band is scrolled right, in pixels: turning the camera right scrolls it left.
	 * Always within one width of the band's image.
	 */
	public final int getScrollX() {
		int width = TableScene.universeImage != null ? TableScene.universeImage.getWidth() : 240;
		// Java's % keeps the sign: -50 with a width of 240 stays -50 and is moved to 190.
		int x = (int) scroll % width;
		return x < 0 ? x + width : x;
	}

	// Sets goalEye and goalCenter for the mode, from the position followed.
	private void aim() {
		// The followed point is clamped to the table, so the camera stops at its edges.
		float x = Math.max(-halfWidth, Math.min(halfWidth, followed[0]));
		float y = Math.max(-halfHeight, Math.min(halfHeight, followed[1]));
		switch (mode) {
			case 0:
				set(goalEye, x * 0.5f, y - 1100.0f, 800.0f);
				set(goalCenter, x, y + 400.0f, 0.0f);
				break;
			case 1:
				set(goalEye, x * 0.5f, y - 1800.0f, 1300.0f);
				set(goalCenter, x, y + 300.0f, 0.0f);
				break;
			case 2:
				set(goalEye, x, y - 400.0f, 2600.0f);
				set(goalCenter, x, y, 0.0f);
				break;
			case 3:
				set(goalEye, 0.0f, -halfHeight - 2400.0f, 2600.0f);
				set(goalCenter, 0.0f, -halfHeight * 0.1f, 0.0f);
				break;
			case 4:
				set(goalEye, 0.0f, -halfHeight - 600.0f, 4800.0f);
				set(goalCenter, 0.0f, 0.0f, 0.0f);
				break;
			case 7:
				float[] bumper = TableScene.bumperPosition;
				set(goalEye, bumper[0] + 900.0f, bumper[1] - 1200.0f, bumper[2] + 900.0f);
				set(goalCenter, bumper[0], bumper[1], bumper[2]);
				break;
			default:
				set(goalEye, 0.0f, -halfHeight - 1800.0f, 2000.0f);
				set(goalCenter, 0.0f, halfHeight * 0.1f, 0.0f);
				break;
		}
	}

	// One step of the menu flight along a Catmull-Rom curve through the path points.
	private void fly(float[] target) {
		// With loop the last two points repeat the first two, so 6 points make 4 segments. Without
		// loop, 6 points make 5.
		int segments = path.length - (loop ? 2 : 1);
		pathPosition += pathSpeed;
		if (pathPosition >= segments) {
			// Past the end, a loop wraps and keeps the overshoot, while an open path stays at its
			// end.
			pathPosition = loop ? pathPosition - segments : segments;
		}
		int s = (int) pathPosition;
		float u = pathPosition - s;
		// At the very end, the last segment is taken at u = 1 so that p2 stays inside the array.
		if (s == segments) {
			s--;
			u = 1.0f;
		}
		// On a loop the point before the first is the one before the repeated first point.
		float[] p0 = path[s > 0 ? s - 1 : (loop ? segments - 1 : 0)];
		float[] p1 = path[s];
		float[] p2 = path[s + 1];
		float[] p3 = path[Math.min(s + 2, path.length - 1)];
		float dx = 0.0f;
		float dy = 0.0f;
		for (int i = 0; i < 3; i++) {
			float a = -p0[i] + p2[i];
			float b = 2 * p0[i] - 5 * p1[i] + 4 * p2[i] - p3[i];
			float c = -p0[i] + 3 * p1[i] - 3 * p2[i] + p3[i];
			// Catmull-Rom in Horner form: it gives p1 at u = 0 and p2 at u = 1.
			eye[i] = 0.5f * (2 * p1[i] + (a + (b + c * u) * u) * u);
			if (i == 0) {
				// Twice the curve's slope in x and y. Only its direction is used.
				dx = a + (2 * b + 3 * c * u) * u;
			} else if (i == 1) {
				dy = a + (2 * b + 3 * c * u) * u;
			}
		}
		if (target != null) {
			set(center, target[0], target[1], target[2]);
		} else {
			// The direction of flight, turned right by heading, tilted by pitch.
			float flat = (float) Math.sqrt(dx * dx + dy * dy);
			dx /= flat;
			dy /= flat;
			float cos = (float) Math.cos(heading);
			float sin = (float) Math.sin(heading);
			float horizontal = (float) Math.cos(pitch) * 1000.0f;
			set(center, eye[0] + (dx * cos + dy * sin) * horizontal, eye[1] + (dy * cos - dx * sin) * horizontal,
					eye[2] + (float) Math.sin(pitch) * 1000.0f);
		}
		for (int i = 0; i < 3; i++) {
			goalEye[i] = eye[i];
			goalCenter[i] = center[i];
		}
		placed = true;
		apply();
	}

	// Places the renderer's camera, and the sky band for its pitch and heading.
	private void apply() {
		transform.place(eye, center);
		float dx = center[0] - eye[0];
		float dy = center[1] - eye[1];
		float dz = center[2] - eye[2];
		float flat = (float) Math.sqrt(dx * dx + dy * dy);
		// Pixels per unit of tangent: the projection of the renderer's viewport.
		float scale = Log.clipHeight / 2.0f / CameraHolder.TAN_HALF_FIELD;
		float y = Log.clipY + Log.clipHeight / 2.0f;
		if (flat > 0.0f) {
			// A level line of sight lands mid-viewport, and looking down (dz < 0) raises the
			// horizon up the screen.
			y += dz / flat * scale;
		} else {
			// Looking straight down puts the horizon at the top, and looking straight up at the
			// bottom.
			y = dz < 0.0f ? 0.0f : 320.0f;
		}
		horizonY = (int) Math.max(0.0f, Math.min(320.0f, y));
		// The heading in radians times the same scale, so the sky moves at the pace of the
		// projection.
		scroll = -atan2(dx, dy) * scale;
	}

	private static void set(float[] v, float x, float y, float z) {
		v[0] = x;
		v[1] = y;
		v[2] = z;
	}

	// The angle of (x, y) from the y axis towards the x axis, in radians (CLDC has no atan2).
	private static float atan2(float x, float y) {
		float ax = Math.abs(x);
		float ay = Math.abs(y);
		float big = Math.max(ax, ay);
		if (big == 0.0f) {
			return 0.0f;
		}
		float a = Math.min(ax, ay) / big;
		float s = a * a;
		// A polynomial for atan on 0 to 1, taken of the smaller over the larger component. The
		// quadrant is restored below.
		float r = ((-0.0464964749f * s + 0.15931422f) * s - 0.327622764f) * s * a + a;
		if (ax > ay) {
			r = 1.57079637f - r;
		}
		if (y < 0.0f) {
			r = 3.14159274f - r;
		}
		return x < 0.0f ? -r : r;
	}
}
