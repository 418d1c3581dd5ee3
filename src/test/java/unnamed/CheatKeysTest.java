/*
 * Types key sequences into a started game and checks what each changes: 1-3-3-1 toggles cheat
 * mode, after which # turns on the free camera, which pauses the physics and lets the arrow keys
 * move the ball, 1-3-7-9 completes a mode for 1000000 points and 9-7-3-1 sets mode 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cheat keys in play. */
public class CheatKeysTest {
	private final PinballCanvas c = Table.c;

	/**
	 * A char widens to its code, so '1' is sent as 49, the MIDP number key code.
	 */
	private static void type(String keys) {
		for (char key : keys.toCharArray()) {
			Emulator.press(key);
		}
	}

	@Test
	public void cheatModeFreeCameraCompleteAndNextMode() {
		Table.startGame();
		GameState s = c.gameState;
		type("1379");
		assertFalse("no cheat mode yet", s.cheatMode);
		type("1331");
		assertTrue(s.cheatMode);
		type("#");
		assertTrue(s.freeCamera);
		assertTrue("the ball stops", PhysicsWorld.isPaused());
		int y = c.board.getBodyPosition(0).y;
		c.keyPressed(Emulator.DOWN);
		Emulator.waitFor("the ball moved by the keys", 5000, () -> c.board.getBodyPosition(0).y > y + FixedMath.toFixed(10));
		c.keyReleased(Emulator.DOWN);
		int score = s.score, completed = s.modesCompleted;
		type("1379");
		assertEquals(completed + 1, s.modesCompleted);
		assertEquals(score + 1000000, s.score);
		type("9731");
		assertEquals(1, s.mode);
		type("1331");
		assertFalse(s.cheatMode);
		type("9731");
		assertEquals(1, s.mode);
		type("#");
		assertTrue(s.freeCamera);
		// With cheat mode off, the # above left the free camera on; typed after 1-3-3-1 it turns
		// it off and resumes the physics.
		type("1331#");
		assertFalse(s.freeCamera);
		assertFalse(PhysicsWorld.isPaused());
	}
}
