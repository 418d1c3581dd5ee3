/*
 * Builds a PhysicsWorld by hand, a bordered 240 by 415 pixel box with one ball, and steps it frame
 * by frame to check bounces by material, hit reports from enabled shapes, flipper strikes, and
 * entering and leaving paths. A recorder turns each onEvent call into a string of its arguments,
 * so a test compares the whole event list at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The board's rules: bounces and materials, hit reports, flippers, paths. */
public class PhysicsTest {
	private final List<String> events = new ArrayList<>();
	private final EventHandler recorder = new EventHandler() {
		public void onEvent(byte type, int code, int param) {
			events.add(type + " " + code + " " + param);
		}

		public void onEvent(byte type, int code, int param, int param2) {
			events.add(type + " " + code + " " + param + " " + param2);
		}
	};
	private PhysicsWorld world;

	@Before
	public void setUp() {
		// Ball.stepCount and collisionsEnabled are static, so they are set again before each test
		// builds its world.
		Ball.stepCount = 4;
		world = new PhysicsWorld(1, 8, 1, 2, 2, recorder);
		PhysicsWorld.collisionsEnabled = true;
		world.addRect(v(0, 0), v(240, 415));
	}

	/**
	 * The cast cuts off any fraction below one fixed-point unit.
	 */
	private static Vector2 v(double x, double y) {
		return new Vector2((int) (x * FixedMath.ONE), (int) (y * FixedMath.ONE));
	}

	private static double px(int fixed) {
		return fixed / (double) FixedMath.ONE;
	}

	private Vector2 ball() {
		return world.getBallPosition(0);
	}

	private void launch(double x, double y, double vx, double vy) {
		world.setBodyPosition(0, v(x, y));
		world.setBodyVelocity(0, v(vx, vy));
	}

	/** Steps through the ball's next bounce; returns the top of its rise, y in pixels. */
	private double peakAfterBounce() {
		int lastY = ball().y;
		int top = Integer.MAX_VALUE;
		for (int frame = 0; frame < 300; frame++) {
			world.step();
			// y grows downward, so a falling y means the ball is rising; the first frame with no
			// rise after a rise ends the search.
			if (ball().y < lastY) {
				top = Math.min(top, ball().y);
			} else if (top != Integer.MAX_VALUE) {
				break;
			}
			lastY = ball().y;
		}
		// If the ball never rose within 300 frames, top is still MAX_VALUE and this returns where
		// the ball lies, which is how the dead wall reads 294.
		return px(Math.min(top, ball().y));
	}

	@Test
	public void wallsAndCirclesBounceByTheirMaterial() {
		// Dropped 60 pixels onto a wall, the ball rises again by about 0.6 * 0.6 of that.
		int wall = world.addRect(v(100, 300), v(140, 320));
		launch(120, 234, 0, 0);
		// The ball rests at 294 on the wall's top at 300, so its radius is about 6 and it falls 60
		// pixels; height goes with the square of speed, so 0.6 of the speed gives 0.36 * 60 =
		// 21.6.
		double rise = 294 - peakAfterBounce();
		assertTrue("a plain wall keeps 0.6 of the speed: " + rise, rise > 17 && rise < 27);
		assertTrue("the ball stays out of the wall", px(ball().y) <= 294.01);

		world.setMaterial(wall, (byte) -1);
		launch(120, 234, 0, 0);
		assertEquals("a dead wall stops the ball", 294, peakAfterBounce(), 0.1);

		// Bumpers and kickers send it off at their kick speed, whatever it came with.
		int bumper = world.addCircle(v(60, 390), FixedMath.toFixed(14));
		world.setMaterial(bumper, (byte) 2);
		launch(60, 350, 0, 0);
		// On the circle of radius 14 at 390 the ball rests at 390 - 14 - 6 = 370, so it falls only
		// 20 pixels from 350 and a large rise comes from the kick.
		rise = 370 - peakAfterBounce();
		assertTrue("a bumper kicks the ball up: " + rise, rise > 150 && rise < 190);
		world.setMaterial(bumper, (byte) 3);
		launch(60, 350, 0, 0);
		rise = 370 - peakAfterBounce();
		assertTrue("a kicker kicks harder: " + rise, rise > 320);
	}

	@Test
	public void anEnabledShapeReportsEachContactOnce() {
		int drain = world.addRect(v(60, 400), v(180, 415));
		world.setEnabled(drain, true);
		// Half a pixel above its resting height of 400 - 6 = 394, the ball lands at once and then
		// lies on the shape for the remaining frames.
		launch(120, 393.5, 0, 0);
		for (int frame = 0; frame < 200; frame++) {
			world.step();
		}
		assertEquals("one report while the ball lies on it", Arrays.asList("0 0 " + drain), events);
		assertEquals(394, px(ball().y), 0.5);
		world.setEnabled(drain, false);
		launch(120, 300, 0, 0);
		for (int frame = 0; frame < 100; frame++) {
			world.step();
		}
		assertEquals("a disabled shape says nothing", 1, events.size());

		// A hit that pauses the world ends the frame's steps.
		events.clear();
		EventHandler pauser = new EventHandler() {
			public void onEvent(byte type, int code, int param) {
				events.add("hit");
				PhysicsWorld.togglePause();
			}

			public void onEvent(byte type, int code, int param, int param2) {
			}
		};
		world = new PhysicsWorld(1, 2, 1, 2, 0, pauser);
		world.addRect(v(0, 0), v(240, 415));
		world.setEnabled(world.addRect(v(60, 400), v(180, 415)), true);
		// From 392 with speed 1, the ball reaches the enabled shape in the first step.
		launch(120, 392, 0, 1);
		world.step();
		Vector2 stopped = new Vector2(ball());
		assertTrue(PhysicsWorld.isPaused());
		assertEquals(Arrays.asList("hit"), events);
		assertEquals("no steps after the pause", 394, px(stopped.y), 0.01);
		// The pause flag is static; unpausing keeps it from carrying into the next test.
		PhysicsWorld.togglePause();
	}

	/** Drops the ball onto a flipper, raises it with the key, and returns the ball's rise. */
	private double strike(double x, boolean right) {
		launch(x, 320, 0, 0);
		for (int frame = 0; frame < 8; frame++) {
			world.step();
		}
		double lying = px(ball().y);
		assertTrue("the ball lies on the flipper", lying > 335 && lying < 365);
		if (right) {
			world.setRightFlipper(true);
		} else {
			world.setLeftFlipper(true);
		}
		double rise = lying - peakAfterBounce();
		// Both keys are released and ten frames pass, so the flipper is back at rest before the
		// next strike.
		world.setLeftFlipper(false);
		world.setRightFlipper(false);
		for (int frame = 0; frame < 10; frame++) {
			world.step();
		}
		return rise;
	}

	@Test
	public void aRisingFlipperSendsTheBallUp() {
		// The left flipper points down-right at rest (-25 degrees) and rises to 25; the right one
		// is its mirror image.
		world.addFlipper(v(60, 350), FixedMath.toFixed(32), FixedMath.toFixed(-25), FixedMath.toFixed(25));
		// The mirrored flipper's angles are 180 minus the left one's: 180 - (-25) = 205 and 180 -
		// 25 = 155.
		world.addMirroredFlipper(v(180, 350), FixedMath.toFixed(32), FixedMath.toFixed(205), FixedMath.toFixed(155));
		// x 160 lies over the right flipper, so the left key leaves the ball almost still.
		assertTrue("the left key leaves the right flipper down", strike(160, false) < 5);
		double rise = strike(80, false);
		assertTrue("struck up the table: " + rise, rise > 150);
		rise = strike(160, true);
		assertTrue("the mirrored flipper strikes as well: " + rise, rise > 150);
	}

	@Test
	public void aPathTakesTheBallBetweenItsEnds() {
		// Straight up from (50, 300) to (50, 100), flat.
		int path = world.addPath(new int[] { FixedMath.toFixed(50), FixedMath.toFixed(300), FixedMath.toFixed(50), FixedMath.toFixed(200),
				FixedMath.toFixed(50), FixedMath.toFixed(100) }, new int[] { 0, 0, 0 });
		launch(50, 312, 0, -4);
		world.step();
		assertEquals(path, world.getBallZone(0));
		assertEquals(Arrays.asList("0 0 " + path + " 0"), events);
		for (int frame = 0; frame < 20 && world.getBallZone(0) == path; frame++) {
			world.step();
		}
		// Type 0 is the entry and type 1 the exit, each with the end's point index as param2:
		// entered at 0, left at 2.
		assertEquals(Arrays.asList("0 0 " + path + " 0", "1 0 " + path + " 2"), events);
		assertEquals(-1, world.getBallZone(0));
		assertTrue("left along the path, upward", world.getBallPosition(0).y <= FixedMath.toFixed(100));

		// A closed end takes no ball.
		events.clear();
		// With end 0 closed, the ball passes without entering and nothing is reported.
		world.setPathGate(path, 0, false);
		launch(50, 312, 0, -4);
		world.step();
		assertEquals(-1, world.getBallZone(0));
		assertTrue(events.isEmpty());

		// A ramp too high for the ball's speed sends it back out of the end it entered.
		int ramp = world.addPath(new int[] { FixedMath.toFixed(150), FixedMath.toFixed(300), FixedMath.toFixed(150), FixedMath.toFixed(100) },
				new int[] { 0, FixedMath.toFixed(2000) });
		launch(150, 310, 0, -2);
		int highest = 0;
		for (int frame = 0; frame < 200 && events.size() < 2; frame++) {
			world.step();
			highest = Math.max(highest, world.getBallHeight(0));
		}
		assertEquals(Arrays.asList("0 0 " + ramp + " 0", "1 0 " + ramp + " 0"), events);
		assertTrue("it climbed", highest > 0);
		assertEquals(0, world.getBallHeight(0));
		assertTrue("rolling back down", world.getBodyPosition(0).y > FixedMath.toFixed(300));
	}
}
