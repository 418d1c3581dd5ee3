package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play by keys from the main menu: launch, flippers, score, and the ball lost in the drain. */
public class PlayTest {
	@Test
	public void aBallIsLaunchedScoresAndDrains() {
		PinballCanvas c = Emulator.canvas();
		Emulator.toMenu();
		while (c.menu.selectedRow != 0) {
			Emulator.press(Emulator.UP);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the table loaded", 20000, () -> c.screenState == 4 && c.endState == 2);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("attract mode", 5000, () -> c.screenState == 0 && c.gameMode == 9);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the ball at the plunger", 5000, () -> c.gameMode == 1 && c.ball.captured);
		assertEquals(3, c.gameState.ballsLeft);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("launched up the lane", 5000, () -> c.gameMode == 0 && c.ball.screenY < 300);

		c.keyPressed(Emulator.LEFT);
		Emulator.waitFor("the left flipper up", 2000, () -> Input.leftFlipper);
		c.keyReleased(Emulator.LEFT);
		Emulator.waitFor("the left flipper down", 2000, () -> !Input.leftFlipper);

		// Left alone, the ball hits bumpers and targets on its way down to the drain; put beside the
		// left flipper's pivot, where the left guide meets it, it does not come to rest there.
		Emulator.waitFor("a hit", 20000, () -> c.gameState.score > 0);
		Table.onGame(() -> c.board.setBodyPosition(0, new Vector2(FixedMath.toFixed(60), FixedMath.toFixed(355))));
		Emulator.waitFor("the ball lost", 60000, () -> c.gameMode == 5);
		assertTrue("the hits scored", c.gameState.score > 0);
		assertEquals(2, c.gameState.ballsLeft);
		assertTrue(PhysicsWorld.isPaused());

		// Pause, quit to the menu.
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("pause", 5000, () -> c.screenState == 1 && c.hideState == 1);
		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the menu", 20000, () -> {
			if (c.screenState == 3 && c.exitMenuState == 1) {
				Emulator.press(Emulator.LEFT_SOFT);
			}
			return c.screenState == 2;
		});
	}
}
