package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The board's physics in fixed point of the table's pixels (y grows downward). Shapes sit in slots
 * numbered from 0 in the order they are added; paths have slots of their own. Each body is a
 * CameraTracker (tip: the ball's centre, length: its radius); ball i is body i. step() runs
 * Ball.stepCount substeps: the flippers turn, each body falls and moves (or rides its path), bounces
 * off the shapes and flippers it reaches and may be taken onto a path.
 *
 * Flipper angles are degrees counterclockwise from +x with y up, as TableScene turns the 3D
 * flippers: on the board a flipper points along (cos a, -sin a). Each flipper turns from its rest
 * angle toward its up angle while its key is held.
 */
public final class PhysicsWorld {
	public static boolean precomputeSegments = true;
	public static boolean drawShapes;
	public static boolean drawPaths;
	/**
	 * False by default: bodies then pass through shapes and flippers, though they can still enter
	 * paths.
	 */
	public static boolean collisionsEnabled;
	public static boolean drawGrid;
	/**
	 * Static, so the pause is shared by every world; each new world clears it.
	 */
	private static boolean paused;
	public Shape[] shapes;

	private static final int BALL_RADIUS = FixedMath.toFixed(6);
	/**
	 * A body's centre touches a flipper's line at 6 + 3 = 9 pixels from it.
	 */
	private static final int FLIPPER_RADIUS = FixedMath.toFixed(3);
	/** How far past contact a shape still counts as touched, so resting contacts report once. */
	private static final int SLOP = FixedMath.toFixed(1);
	/** The speed along the normal that a bumper (material 2) or a kicker (3) gives the ball. */
	private static final int BUMPER_KICK = FixedMath.parse("3.2");
	private static final int KICKER_KICK = FixedMath.parse("4.6");
	/** Flipper turn per substep, degrees. */
	private static final double FLIP_UP_SPEED = 6;
	private static final double FLIP_DOWN_SPEED = 4;
	/** How near a path's open end the ball must come to be taken onto it. */
	private static final int ENTRY_RADIUS = FixedMath.toFixed(10);
	/** Path heights are the scene's world units; this turns them into board pixels for slopes. */
	private static final int HEIGHT_SCALE = FixedMath.parse("0.09375");

	private final EventHandler handler;
	private int shapeCount;
	private final CameraTracker[] bodies;

	private final Flipper[] flippers;
	private int flipperCount;

	private final int[][] pathPoints;
	private final int[][] pathHeights;
	/** Distance from the first point to each point, fixed. */
	private final int[][] pathDistances;
	private final boolean[][] pathGates;
	private int pathCount;

	/** Per body: the path it rides (-1 on the table), where and how fast (signed: + toward the last point). */
	private final int[] ridePath;
	private final int[] ridePosition;
	private final int[] rideSpeed;
	private final int[] rideHeight;

	/** Contact found by the last touch test: unit normal toward the body, and the touched point. */
	private final Vector2 normal = new Vector2();
	private final Vector2 contact = new Vector2();
	private final Vector2 surface = new Vector2();

	/**
	 * The counts are capacities: shapeCount slots for addRect and addCircle, pathCount for
	 * addPath, and flipperSides * 2 flippers.
	 */
	public PhysicsWorld(int ballCount, int shapeCount, int bodyCount, int flipperSides, int pathCount, EventHandler handler) {
		shapes = new Shape[shapeCount];
		this.handler = handler;
		bodies = new CameraTracker[bodyCount];
		ridePath = new int[bodyCount];
		ridePosition = new int[bodyCount];
		rideSpeed = new int[bodyCount];
		rideHeight = new int[bodyCount];
		for (int i = 0; i < bodyCount; i++) {
			bodies[i] = new CameraTracker(0);
			// Every body starts with the ball's radius as its length.
			bodies[i].setLength(BALL_RADIUS);
			ridePath[i] = -1;
		}
		// room for two flippers a side
		flippers = new Flipper[flipperSides * 2];
		pathPoints = new int[pathCount][];
		pathHeights = new int[pathCount][];
		pathDistances = new int[pathCount][];
		pathGates = new boolean[pathCount][];
		paused = false;
	}

	/** An axis-aligned box from two corners: one slot, solid from inside and outside. */
	public final int addRect(Vector2 corner, Vector2 opposite) {
		Box box = new Box();
		box.setBox(corner.x, corner.y, opposite.x, opposite.y);
		// The corners are read back after setBox, so they follow its left, top, right and bottom.
		Vector2[] corners = { new Vector2(box.left, box.top), new Vector2(box.right, box.top), new Vector2(box.right, box.bottom),
				new Vector2(box.left, box.bottom) };
		for (int i = 0; i < 4; i++) {
			box.edges[i] = new MotionSegment();
			// Each edge runs to the next corner, and (i + 1) % 4 closes the outline back to the
			// first.
			box.edges[i].setSegment(corners[i], corners[(i + 1) % 4]);
		}
		return addShape(box);
	}

	public final int addCircle(Vector2 center, int radius) {
		Circle circle = new Circle(center, radius);
		// The circle's box is what collide's quick test uses.
		circle.setBox(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
		return addShape(circle);
	}

	private int addShape(Shape shape) {
		shapes[shapeCount] = shape;
		return shapeCount++;
	}

	/**
	 * points are fixed x, y pairs, heights one fixed value per point (the scene's world units). Both
	 * ends start open. Returns the path slot.
	 */
	public final int addPath(int[] points, int[] heights) {
		// Distances add up along the path. For example, the points (0,0), (30,0), (30,40) give 0,
		// 30 and 80, in fixed point.
		int n = points.length / 2;
		int[] distances = new int[n];
		Vector2 d = new Vector2();
		for (int i = 1; i < n; i++) {
			d.set(points[i * 2] - points[i * 2 - 2], points[i * 2 + 1] - points[i * 2 - 1]);
			distances[i] = distances[i - 1] + d.length();
		}
		pathPoints[pathCount] = points;
		pathHeights[pathCount] = heights;
		pathDistances[pathCount] = distances;
		pathGates[pathCount] = new boolean[] { true, true };
		return pathCount++;
	}

	/** The left flipper, raised by setLeftFlipper. Angles in fixed degrees. */
	public final void addFlipper(Vector2 pivot, int length, int restAngle, int upAngle) {
		addFlipper(pivot, length, restAngle, upAngle, false);
	}

	/** A right-side flipper, raised by setRightFlipper. Angles in fixed degrees, as for addFlipper. */
	public final void addMirroredFlipper(Vector2 pivot, int length, int restAngle, int upAngle) {
		addFlipper(pivot, length, restAngle, upAngle, true);
	}

	private void addFlipper(Vector2 pivot, int length, int restAngle, int upAngle, boolean right) {
		Flipper f = new Flipper();
		f.pivot = new Vector2(pivot);
		f.length = length;
		// Angles are kept as double degrees from here on; the turning is done in double.
		f.rest = restAngle / (double) FixedMath.ONE;
		f.up = upAngle / (double) FixedMath.ONE;
		f.angle = f.rest;
		f.right = right;
		// Placed now, so the segment is valid before the first step.
		f.place();
		flippers[flipperCount++] = f;
	}

	/** An enabled shape calls the handler's onEvent((byte) 0, 0, slot) when a contact begins. */
	public final void setEnabled(int slot, boolean enabled) {
		shapes[slot].enabled = enabled;
	}

	public final void setMaterial(int slot, byte material) {
		shapes[slot].material = material;
	}

	/** Gate 0 is the first point's end, 1 the last point's; an open end lets the ball onto the path. */
	public final void setPathGate(int path, int gate, boolean open) {
		pathGates[path][gate] = open;
	}

	/** Raises (or lowers) the left flipper; Input.leftFlipper keeps the state. */
	public final void setLeftFlipper(boolean up) {
		Input.leftFlipper = up;
	}

	/** Raises (or lowers) the right-side flippers; Input.rightFlipper keeps the state. */
	public final void setRightFlipper(boolean up) {
		Input.rightFlipper = up;
	}

	public final void step() {
		// A hit may pause the world (the drain): the rest of the frame is then dropped. The paused
		// world can still be stepped by hand.
		boolean wasPaused = paused;
		for (int n = 0; n < Ball.stepCount && paused == wasPaused; n++) {
			for (int i = 0; i < flipperCount; i++) {
				// Right flippers follow rightFlipper, and all the others follow leftFlipper.
				flippers[i].turn(flippers[i].right ? Input.rightFlipper : Input.leftFlipper);
			}
			for (int b = 0; b < bodies.length; b++) {
				// A riding body is neither collided nor tested for path entry.
				if (ridePath[b] >= 0) {
					ride(b);
				} else {
					bodies[b].update();
					if (collisionsEnabled) {
						collide(b);
					}
					// Entry is tested after collide, so it uses the pushed-out position.
					enterPath(b);
				}
			}
		}
	}

	/** Pushes the body out of the shapes and flippers it reaches, and reports the hits. */
	private void collide(int b) {
		CameraTracker body = bodies[b];
		CameraTracker.Bounds reach = body.bounds;
		for (int slot = 0; slot < shapeCount; slot++) {
			Shape s = shapes[slot];
			// The box test is widened by SLOP, so a body leaving the slop band still clears
			// touching.
			if (reach.right + SLOP < s.left || reach.left - SLOP > s.right || reach.bottom + SLOP < s.top || reach.top - SLOP > s.bottom) {
				// Outside its box; a box the body is inside of is never skipped here.
				s.touching = false;
				continue;
			}
			int touch = 0;
			if (s instanceof Circle) {
				Circle c = (Circle) s;
				touch = touchPoint(body.getTip(), c.center, body.getLength() + c.radius);
				if (touch == 2) {
					// Every edge that is touched bounces, so two edges at a corner can bounce the
					// body twice in one substep.
					bounce(body, s.material, null);
				}
			} else {
				MotionSegment[] edges = ((Box) s).edges;
				for (int i = 0; i < edges.length; i++) {
					int t = touchSegment(body, edges[i], 0);
					if (t == 2) {
						bounce(body, s.material, null);
					}
					// The strongest contact among the edges decides the shape's state.
					touch = Math.max(touch, t);
				}
			}
			if (touch == 0) {
				s.touching = false;
			} else if (touch == 2 && !s.touching) {
				s.touching = true;
				if (s.enabled) {
					handler.onEvent((byte) 0, 0, slot);
				}
			}
		}
		for (int i = 0; i < flipperCount; i++) {
			Flipper f = flippers[i];
			// Flippers never call the handler, and they bounce as material 0.
			if (touchSegment(body, f.segment, FLIPPER_RADIUS) == 2) {
				// The flipper's surface moves at turn (radians this substep) times the distance
				// from the pivot, at right angles to the flipper.
				int rx = contact.x - f.pivot.x;
				int ry = contact.y - f.pivot.y;
				// Turn times (ry, -rx) is the surface's velocity with y down. For example, 6
				// degrees (0.105 rad) at 40 pixels out is about 4.2 pixels per substep.
				surface.set((int) (f.turnRadians * ry), (int) (-f.turnRadians * rx));
				bounce(body, (byte) 0, surface);
			}
		}
	}

	/**
	 * Tests the body against a segment thickened by thickness, as touchPoint does for the
	 * segment's point nearest the body; contact is set to that point.
	 */
	private int touchSegment(CameraTracker body, MotionSegment seg, int thickness) {
		Vector2 tip = body.getTip();
		int ux = FixedMath.divide(seg.displacement.x, seg.length);
		int uy = FixedMath.divide(seg.displacement.y, seg.length);
		int along = FixedMath.mul(tip.x - seg.startPosition.x, ux) + FixedMath.mul(tip.y - seg.startPosition.y, uy);
		// Clamped to the segment, so beyond its ends the nearest point is an end point.
		along = Math.max(0, Math.min(seg.length, along));
		contact.set(seg.startPosition.x + FixedMath.mul(ux, along), seg.startPosition.y + FixedMath.mul(uy, along));
		return touchPoint(tip, contact, body.getLength() + thickness);
	}

	/**
	 * Tests a body centre against a point: 0 farther than reach and the slop, 1 within the slop
	 * only, 2 nearer than reach. On 2 the centre is pushed out to reach, and normal is the unit
	 * vector from the point toward it.
	 */
	private int touchPoint(Vector2 tip, Vector2 point, int reach) {
		normal.set(tip);
		normal.subtract(point);
		int distance = normal.length();
		// For example, with reach 6 and SLOP 1, distance 6.5 gives 1, and distance 5 gives 2 and a
		// push out to 6.
		if (distance >= reach + SLOP) {
			return 0;
		}
		if (distance >= reach) {
			return 1;
		}
		normal.normalize();
		// tip is the body's own centre, so this moves the body.
		tip.set(point.x + FixedMath.mul(normal.x, reach), point.y + FixedMath.mul(normal.y, reach));
		return 2;
	}

	/**
	 * Answers a contact along normal. The velocity is taken relative to the surface's (a moving
	 * flipper), reflected with the body's damping when it moves into the surface, and given back
	 * the surface's. Dead shapes (-1) stop the motion into them; bumpers and kickers reflect fully
	 * and send the ball off at no less than their kick.
	 */
	private void bounce(CameraTracker body, byte material, Vector2 surfaceVelocity) {
		Vector2 v = body.velocity;
		if (surfaceVelocity != null) {
			v.subtract(surfaceVelocity);
		}
		boolean into = Vector2.dot(v, normal) < 0;
		if (material == 2 || material == 3) {
			if (into) {
				body.reflect(FixedMath.ONE, normal);
			}
			// Adds only what lifts the speed along the normal up to the kick. For example, 2.0
			// after the reflection gets 1.2 more from a bumper, while 4.0 gets nothing.
			int kick = (material == 2 ? BUMPER_KICK : KICKER_KICK) - Vector2.dot(v, normal);
			if (kick > 0) {
				v.set(v.x + FixedMath.mul(normal.x, kick), v.y + FixedMath.mul(normal.y, kick));
			}
		} else if (into) {
			body.reflect(material == -1 ? 0 : body.damping, normal);
		}
		if (surfaceVelocity != null) {
			v.add(surfaceVelocity);
		}
		// speed is kept in step with the new velocity.
		body.speed = v.length();
	}

	/** Takes a body on the table onto a path whose open end it reaches while moving into the path. */
	private void enterPath(int b) {
		CameraTracker body = bodies[b];
		Vector2 tip = body.getTip();
		Vector2 into = new Vector2();
		for (int p = 0; p < pathCount; p++) {
			int[] points = pathPoints[p];
			int last = points.length / 2 - 1;
			// last > 0 skips paths of a single point.
			for (int gate = 0; gate < 2 && last > 0; gate++) {
				int end = gate == 0 ? 0 : last;
				int next = gate == 0 ? 1 : last - 1;
				into.set(tip.x - points[end * 2], tip.y - points[end * 2 + 1]);
				// Only an open end within 10 pixels can take the body.
				if (!pathGates[p][gate] || into.length() > ENTRY_RADIUS) {
					continue;
				}
				into.set(points[next * 2] - points[end * 2], points[next * 2 + 1] - points[end * 2 + 1]);
				into.normalize();
				// The body must move toward the path's next point; moving away or exactly sideways
				// is not taken.
				if (Vector2.dot(body.velocity, into) <= 0) {
					continue;
				}
				ridePath[b] = p;
				ridePosition[b] = pathDistances[p][end];
				// Entering at the first point rides with positive speed, and entering at the last
				// point rides with negative speed.
				rideSpeed[b] = gate == 0 ? body.speed : -body.speed;
				place(b);
				handler.onEvent((byte) 0, b, p, end);
				return;
			}
		}
	}

	/** Moves a body along its path, slowing on the way up, and lets it off at an end. */
	private void ride(int b) {
		int p = ridePath[b];
		int[] distances = pathDistances[p];
		int[] heights = pathHeights[p];
		int i = segmentAt(distances, ridePosition[b]);
		int run = distances[i + 1] - distances[i];
		if (run > 0) {
			int rise = FixedMath.mul(heights[i + 1] - heights[i], HEIGHT_SCALE);
			// Slope times gravity is taken from the signed speed, so the pull is toward the lower
			// point in either direction of travel. For example, a 3-pixel rise over a 30-pixel run
			// takes 0.003 per substep.
			rideSpeed[b] -= FixedMath.mul(Input.gravity.y, FixedMath.divide(rise, run));
		}
		ridePosition[b] += rideSpeed[b];
		int last = distances.length - 1;
		// The body leaves at or past either end.
		boolean off = ridePosition[b] <= 0 || ridePosition[b] >= distances[last];
		if (off) {
			// Clamped, so place puts the body exactly on the end point.
			ridePosition[b] = ridePosition[b] <= 0 ? 0 : distances[last];
		}
		place(b);
		if (off) {
			// Off the path at the end, on along the path's direction there.
			ridePath[b] = -1;
			// The last argument is the end's point index, 0 or last.
			handler.onEvent((byte) 1, b, p, ridePosition[b] == 0 ? 0 : last);
		}
	}

	/** Puts a riding body at its path position, heading along the path. */
	private void place(int b) {
		int p = ridePath[b];
		int[] points = pathPoints[p];
		int[] distances = pathDistances[p];
		int i = segmentAt(distances, ridePosition[b]);
		int run = distances[i + 1] - distances[i];
		// The fraction of the segment covered; a segment of zero length gives 0.
		int t = run > 0 ? FixedMath.divide(ridePosition[b] - distances[i], run) : 0;
		int x = points[i * 2] + FixedMath.mul(points[i * 2 + 2] - points[i * 2], t);
		int y = points[i * 2 + 1] + FixedMath.mul(points[i * 2 + 3] - points[i * 2 + 1], t);
		rideHeight[b] = pathHeights[p][i] + FixedMath.mul(pathHeights[p][i + 1] - pathHeights[p][i], t);
		CameraTracker body = bodies[b];
		body.follow(new Vector2(x, y));
		// heading along the segment, backward at a negative speed
		body.velocity.set(points[i * 2 + 2] - points[i * 2], points[i * 2 + 3] - points[i * 2 + 1]);
		body.velocity.normalize();
		body.velocity.scale(rideSpeed[b]);
		body.speed = Math.abs(rideSpeed[b]);
	}

	/** The index of the segment holding the given distance (the last one past the end). */
	private static int segmentAt(int[] distances, int position) {
		int i = 0;
		// A position past the end stays in the last segment, so i + 1 is always a valid point.
		while (i < distances.length - 2 && position >= distances[i + 1]) {
			i++;
		}
		return i;
	}

	/** The body's centre, fixed; the live vector, not to be changed. */
	public final Vector2 getBallPosition(int ball) {
		return bodies[ball].getTip();
	}

	/** The height over the table on a path (world units, fixed), 0 on the table. */
	public final int getBallHeight(int ball) {
		return ridePath[ball] >= 0 ? rideHeight[ball] : 0;
	}

	/** The path slot the ball rides, -1 on the table. */
	public final int getBallZone(int ball) {
		return ridePath[ball];
	}

	public final Vector2 getBodyPosition(int body) {
		return bodies[body].getTip();
	}

	/** Puts the body there at rest, on the table. */
	public final void setBodyPosition(int body, Vector2 position) {
		bodies[body].snapTo(position);
		// Also takes the body off any path. Set its velocity after this call.
		ridePath[body] = -1;
	}

	public final void setBodyVelocity(int body, Vector2 velocity) {
		bodies[body].velocity.set(velocity);
		// speed is kept in step with the velocity.
		bodies[body].speed = velocity.length();
	}

	/** The points of a path slot: fixed x, y pairs. */
	final int[] getPathPoints(int path) {
		return pathPoints[path];
	}

	/** The flat board: shape outlines and paths when drawShapes and drawPaths are set, and the ball. */
	public final void draw(Graphics g, int offsetX, int offsetY) {
		g.setColor(0);
		// Clears the whole 240 by 320 area first.
		g.fillRect(0, 0, 240, 320);
		if (drawShapes) {
			g.setColor(0xFFFFFF);
			for (int i = 0; i < shapeCount; i++) {
				Shape s = shapes[i];
				int x = FixedMath.toInt(s.left) + offsetX;
				int y = FixedMath.toInt(s.top) + offsetY;
				int w = FixedMath.toInt(s.right - s.left);
				int h = FixedMath.toInt(s.bottom - s.top);
				if (s instanceof Circle) {
					g.drawArc(x, y, w, h, 0, 360);
				} else {
					g.drawRect(x, y, w, h);
				}
			}
			for (int i = 0; i < flipperCount; i++) {
				MotionSegment seg = flippers[i].segment;
				g.drawLine(FixedMath.toInt(seg.startPosition.x) + offsetX, FixedMath.toInt(seg.startPosition.y) + offsetY,
						FixedMath.toInt(seg.endPosition.x) + offsetX, FixedMath.toInt(seg.endPosition.y) + offsetY);
			}
		}
		if (drawPaths) {
			g.setColor(0x00FF00);
			for (int p = 0; p < pathCount; p++) {
				int[] points = pathPoints[p];
				// i steps over x, y pairs, drawing each line from the previous point.
				for (int i = 2; i < points.length - 1; i += 2) {
					g.drawLine(FixedMath.toInt(points[i - 2]) + offsetX, FixedMath.toInt(points[i - 1]) + offsetY, FixedMath.toInt(points[i]) + offsetX,
							FixedMath.toInt(points[i + 1]) + offsetY);
				}
			}
		}
		g.setColor(0xC0C0C0);
		for (int b = 0; b < bodies.length; b++) {
			int r = FixedMath.toInt(bodies[b].getLength());
			Vector2 tip = bodies[b].getTip();
			// fillArc takes the bounding box, which is the centre minus the radius.
			g.fillArc(FixedMath.toInt(tip.x) - r + offsetX, FixedMath.toInt(tip.y) - r + offsetY, r * 2, r * 2, 0, 360);
		}
	}

	public static boolean isPaused() {
		return paused;
	}

	public static void togglePause() {
		paused = !paused;
	}

	/** An axis-aligned box of four edges, solid from either side. */
	private static final class Box extends Shape {
		final MotionSegment[] edges = new MotionSegment[4];
	}

	private static final class Circle extends Shape {
		final Vector2 center;
		final int radius;

		Circle(Vector2 center, int radius) {
			this.center = new Vector2(center);
			this.radius = radius;
		}
	}

	/** A segment from its pivot, turned toward its up or rest angle each substep. */
	private static final class Flipper {
		final MotionSegment segment = new MotionSegment();
		Vector2 pivot;
		int length;
		double rest;
		double up;
		double angle;
		/** The last substep's turn in radians, counterclockwise. */
		double turnRadians;
		boolean right;

		void turn(boolean raised) {
			double target = raised ? up : rest;
			double most = raised ? FLIP_UP_SPEED : FLIP_DOWN_SPEED;
			// Limits the turn per substep. For example, from rest -30 to up 30 takes 10 substeps
			// up at 6 degrees, and 15 substeps back down at 4.
			double delta = Math.max(-most, Math.min(most, target - angle));
			angle += delta;
			turnRadians = delta * Math.PI / 180;
			place();
		}

		void place() {
			double a = angle * Math.PI / 180;
			// Minus sin, because the board's y grows downward.
			Vector2 tip = new Vector2(pivot.x + (int) (length * Math.cos(a)), pivot.y - (int) (length * Math.sin(a)));
			segment.setSegment(pivot, tip);
		}
	}
}
