package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause panel, opened by hiding the MIDlet or the left soft key during play. */
public class PauseTest {
	private final PinballCanvas c = Table.c;

	/** Moves the panel's cursor down to the row and presses fire. */
	private void choose(int row) {
		Emulator.waitFor("the pause panel", 5000, () -> c.screenState == 1 && c.optionsPhase == 1);
		for (int i = 0; i < row; i++) {
			Emulator.press(Emulator.DOWN);
		}
		Emulator.press(Emulator.FIRE);
	}

	@Test
	public void pauseResumeSoundCameraAndExitConfirmation() {
		Table.startGame();
		// Hiding the MIDlet pauses the game.
		Table.onGame(c::hideNotify);
		assertTrue(c.paused);
		boolean sound = c.soundOn;
		// The camera mode is read through the menu, which the second panel row changes.
		byte camera = c.menu.getCameraMode();
		choose(1);
		assertEquals(!sound, c.soundOn);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.FIRE);
		assertNotEquals(camera, c.menu.getCameraMode());
		// Exit asks first; right soft goes back to the panel.
		choose(2);
		Emulator.waitFor("the exit confirmation", 5000, () -> c.screenState == 3 && c.exitChoice == 0 && c.exitPhase == 1);
		Emulator.press(Emulator.RIGHT_SOFT);
		// Row 0 resumes play.
		choose(0);
		Emulator.waitFor("play resumed", 5000, () -> c.screenState == 0);
		assertFalse(c.paused);
		// Mode 0 is play.
		assertEquals(0, c.gameMode);
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("paused by the soft key", 5000, () -> c.screenState == 1 && c.paused);
	}
}
