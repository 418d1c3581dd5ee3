package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import game.Pinball;

/**
 * Play on the shipped table for the game tests: a game started by keys, and the hits the physics
 * reports (PinballCanvas.onEvent), sent between two frames as the physics sends them.
 */
final class Table {
	static final int SAUCER = 992264944, DRAIN = 140, RAMP = 0, LOOP = 1;
	static final PinballCanvas c = Emulator.canvas();

	/** From the main menu to the first ball launched into the table. */
	static void startGame() {
		toPlunger();
		launch();
	}

	/** From the main menu through the loading screen and the attract mode to the ball at the plunger. */
	static void toPlunger() {
		Emulator.openMenuEntry(0);
		Emulator.waitFor("the table loaded", 20000, () -> c.screenState == 4 && c.loadingPhase == 2);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("attract mode", 5000, () -> c.screenState == 0 && c.gameMode == 9);
		Emulator.press(Emulator.FIRE);
	}

	/** Pause, quit to the menu, and confirm. */
	static void quitToMenu() {
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("pause", 5000, () -> c.screenState == 1 && c.optionsPhase == 1);
		for (int i = 0; i < 3; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the menu", 20000, () -> {
			if (c.screenState == 3 && c.exitPhase == 1) {
				Emulator.press(Emulator.LEFT_SOFT);
			}
			return c.screenState == 2;
		});
	}

	/** Fire at the plunger (after the high-score panel at the start of a game) launches the ball. */
	static void launch() {
		Emulator.waitFor("the ball at the plunger", 20000, () -> c.gameMode == 1 || c.gameMode == 8 || c.gameMode == 11);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the ball in play", 5000, () -> c.gameMode == 0);
	}

	/** The object with the id is hit (on the game's thread). */
	static void hit(int id) {
		for (int slot = 0; slot < c.objects.length; slot++) {
			if (c.objects[slot] != null && c.objects[slot].id == id) {
				c.onEvent((byte) 0, 0, slot);
			}
		}
	}

	/** The ball rides the zone's path in at its first end and out at another (on the game's thread). */
	static void pass(int zone) {
		c.onEvent((byte) 0, 0, c.zones[zone].slot, 0);
		c.onEvent((byte) 1, 0, c.zones[zone].slot, 5);
	}

	/** Runs the body on the game's thread between two frames; a failure in it fails the test. */
	static void onGame(Runnable body) {
		Throwable[] failure = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(Pinball.pinball).callSerially(() -> {
			try {
				body.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			done.countDown();
		});
		try {
			assertTrue("the game thread ran the body", done.await(20, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}
}
