package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host (in-memory record store,
 * the test .jad) and walks the start-up to the main menu by keys, as a player does. The game then
 * runs on its own loop; tests send keys and wait for the states the game reaches.
 */
final class Emulator {
	/**
	 * Negative MIDP codes for navigation and soft keys; press also takes chars, which widen to
	 * their code, e.g. '1' is 49.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/** The screen states the start-up went through, in order. */
	static final List<Integer> bootScreens = new ArrayList<>();
	/** Everything printed to System.err since the boot (it is still printed too). */
	static final StringBuffer errors = new StringBuffer();
	private static PinballCanvas canvas;
	private static volatile boolean booting = true;

	static synchronized PinballCanvas canvas() {
		if (canvas == null) {
			PrintStream err = System.err;
			// Every byte goes to the old stream and to errors, so tests can check what the game
			// printed.
			System.setErr(new PrintStream(new OutputStream() {
				public void write(int b) {
					err.write(b);
					errors.append((char) b);
				}
			}, true));
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
					"src/test/resources/test.jad", "game.Pinball" });
			canvas = PinballCanvas.instance;
			Thread watch = new Thread(() -> {
				while (booting) {
					int state = canvas.screenState;
					// Adds a state only when it differs from the last one; a screen shown for less
					// than the 2 ms poll can be missed.
					if (bootScreens.get(bootScreens.size() - 1) != state) {
						bootScreens.add(state);
					}
					sleep(2);
				}
			});
			// Seeded before the watcher starts, since the watcher reads the last entry and would
			// fail on an empty list.
			bootScreens.add((int) canvas.screenState);
			watch.setDaemon(true);
			watch.start();
			toMenu();
			// Volatile, so the watcher sees it and stops.
			booting = false;
		}
		return canvas;
	}

	/** Keys through whatever start-up or title screen shows until the main menu takes keys. */
	static void toMenu() {
		// Presses while waiting: left soft on screen 9, fire on 5 or 6, until screen 2 shows with
		// selectPhase 1, when the menu takes keys.
		waitFor("the main menu", 60000, () -> {
			if (canvas.screenState == 9) {
				press(LEFT_SOFT);
			} else if (canvas.screenState == 5 || canvas.screenState == 6) {
				press(FIRE);
			}
			return canvas.screenState == 2 && canvas.selectPhase == 1;
		});
	}

	/** From the main menu, moves the highlight down to the entry row and opens it. */
	static void openMenuEntry(int row) {
		toMenu();
		while (canvas.menu.selectedRow != row) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Presses and releases a key (a MIDP key code), and gives the game a few frames to take it. */
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		// The gaps let the game's loop see the press and the release on separate frames.
		sleep(40);
		canvas.keyReleased(keyCode);
		sleep(80);
	}

	/** Waits until the condition holds, failing after the given time. */
	static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// Checked only after the condition failed, so a condition that holds at the deadline
			// still passes.
			assertTrue("timed out waiting for " + what + " on screen " + canvas.screenState, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
