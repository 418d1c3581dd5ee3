package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** AnimatedSprite's timing rules, through the frame tables and images the game loads. */
public class AnimatedSpriteTest {
	private static Image screen;
	private static Graphics g;

	@BeforeClass
	public static void boot() {
		Emulator.canvas(); // images need the emulator's device
		screen = Image.createImage(240, 320);
		g = screen.getGraphics();
	}

	/** Plays like PinballCanvas: play(n) on every frame until draw returns true; counts the draws. */
	private static int playToEnd(AnimatedSprite s, int n, int limit) {
		// Counts from 1, so a sprite ending on its first draw gives 1; -1 means no end within
		// limit draws.
		for (int draws = 1; draws <= limit; draws++) {
			s.play(n);
			if (s.draw(g, 120, 100)) {
				return draws;
			}
		}
		return -1;
	}

	@Test
	public void hudDisplayEndsStaysAndRestartsOnlyAfterTheEnd() throws Exception {
		AnimatedSprite display = new AnimatedSprite("/res/display.dat", Image.createImage("/res/display.png"));
		// Every index the HUD plays exists and ends in 1-2 s at about 40 draws/s.
		for (int n = 9; n >= 0; n--) {
			int draws = playToEnd(display, n, 200);
			assertTrue("display " + n + " took " + draws, draws >= 40 && draws <= 80);
		}
		// Ended: it stays on its last frame (drawn at the point plus the frame offset) and keeps
		// returning true.
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		assertTrue(display.draw(g, 120, 100));
		assertTrue(display.draw(g, 120, 100));
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, 75, 110, 1, 1); // only the last, widest frame reaches x 75
		assertTrue("last frame drawn", (rgb[0] & 0xFFFFFF) != 0);
		screen.getRGB(rgb, 0, 1, 120, 100, 1, 1);
		assertEquals("offset downward", 0, rgb[0] & 0xFFFFFF);
		// A play after the end starts it again; a play while it runs changes nothing.
		display.play(0);
		assertFalse(display.draw(g, 120, 100));
		int rest = playToEnd(display, 0, 200);
		// From the end, playToEnd's first play restarts it, and the run takes the one draw above
		// plus rest; the plays during the run must not restart it, or this count would grow.
		assertEquals(rest + 1, playToEnd(display, 0, 200));
		// Another animation starts at once, and currentAnimation tells which plays.
		display.play(8);
		assertEquals(8, display.currentAnimation);
		assertFalse(display.draw(g, 120, 100));
	}

	@Test
	public void ballAnimationsEndOrLoopForever() {
		AnimatedSprite ball = new AnimatedSprite("/res/timeMachine.dat", "/res/timeMachine.png");
		for (int n = 0; n <= 4; n++) {
			assertTrue("timeMachine " + n, playToEnd(ball, n, 80) > 0);
		}
		// Actor.setFacing writes currentAnimation: draw then plays that animation from its start.
		Actor actor = new Actor(0, (byte) 0, null);
		actor.animation = ball;
		ball.play(4);
		ball.draw(g, 0, 0);
		// Animation 4 was started and drawn once; if setFacing makes draw start 2 from its first
		// frame, 2 takes as many draws as on a fresh sprite.
		actor.setFacing(1, 2, 0);
		assertEquals(playToEnd(new AnimatedSprite("/res/timeMachine.dat", "/res/timeMachine.png"), 2, 80),
				playToEnd(ball, 2, 80));
		// -1 repeats forever.
		ball.repeatCount = -1;
		ball.play(3);
		// -1 here means the 1000-draw limit passed without an end.
		assertEquals(-1, playToEnd(ball, 3, 1000));
	}

	@Test
	public void missingImageKeepsTheTimingAndDrawsNothing() {
		AnimatedSprite s = new AnimatedSprite("/res/timeMachine.dat", "/res/none.png");
		// A missing image file leaves the image null rather than failing the constructor.
		assertNull(s.data.image);
		assertTrue(playToEnd(s, 2, 80) > 0);
	}
}
