package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play by keys from the main menu: launch, flippers, score, and the ball lost in the drain. */
public class PlayTest {
	@Test
	public void aBallIsLaunchedScoresAndDrains() {
		PinballCanvas c = Emulator.canvas();
		Table.toPlunger();
		Emulator.waitFor("the ball at the plunger", 5000, () -> c.gameMode == 1 && c.ball.captured);
		assertEquals(3, c.gameState.ballsLeft);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("launched up the lane", 5000, () -> c.gameMode == 0 && c.ball.screenY < 300);

		c.keyPressed(Emulator.LEFT);
		Emulator.waitFor("the left flipper up", 2000, () -> Input.leftFlipper);
		c.keyReleased(Emulator.LEFT);
		Emulator.waitFor("the left flipper down", 2000, () -> !Input.leftFlipper);

		// Left alone, the ball hits bumpers and targets on its way down to the drain; put at rest where
		// the saucer meets the right target, or beside the left flipper's pivot, where the left guide
		// meets it, it does not come to rest there.
		Emulator.waitFor("a hit", 20000, () -> c.gameState.score > 0);
		Table.onGame(() -> c.board.setBodyPosition(0, new Vector2(FixedMath.toFixed(123), FixedMath.toFixed(58))));
		Emulator.waitFor("the ball off the saucer's side", 5000, () -> c.board.getBallPosition(0).y > FixedMath.toFixed(80));
		Table.onGame(() -> c.board.setBodyPosition(0, new Vector2(FixedMath.toFixed(60), FixedMath.toFixed(355))));
		Emulator.waitFor("the ball lost", 60000, () -> c.gameMode == 5);
		assertEquals(2, c.gameState.ballsLeft);
		assertTrue(PhysicsWorld.isPaused());

		Table.quitToMenu();
	}
}
