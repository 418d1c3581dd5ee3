/*
 * Opens the exit entry, row 6 of the main menu, twice: first it backs out with the right soft key,
 * then it confirms with the left soft key and waits for the game loop and the MIDlet to stop.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.Pinball;

/** The exit confirmation: right soft goes back, left soft ends the MIDlet. */
public class ExitTest {
	private final PinballCanvas c = Emulator.canvas();

	private void confirmExit() {
		Emulator.openMenuEntry(6);
		Emulator.waitFor("the confirmation", 5000, () -> c.screenState == 3 && c.exitPhase == 1);
	}

	@Test
	public void rightSoftGoesBackAndLeftSoftEndsTheMidlet() {
		confirmExit();
		Emulator.press(Emulator.RIGHT_SOFT);
		Emulator.waitFor("the menu again", 5000, () -> c.screenState == 2);
		confirmExit();
		Emulator.press(Emulator.LEFT_SOFT);
		Emulator.waitFor("the end of the loop", 5000, () -> !c.running);
		assertNotSame("the emulator no longer runs the game", Pinball.pinball, MIDletBridge.getCurrentMIDlet());
	}
}
