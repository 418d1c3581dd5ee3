package unnamed;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** More games asks the platform to open URL_ECAP_GMG and ends the MIDlet. */
public class MoreGamesTest {
	@Test
	public void opensTheUrlAndEnds() {
		StringBuffer shown = new StringBuffer();
		// Added before the canvas starts, so no host message is missed.
		Message.addListener((level, title, text, error) -> shown.append(text));
		PinballCanvas c = Emulator.canvas();
		Emulator.openMenuEntry(4);
		Emulator.waitFor("the end of the loop", 5000, () -> !c.running);
		// The host shows the URL of platformRequest as a message; the test .jad sets this address.
		Emulator.waitFor("the platform request", 5000, () -> shown.toString().contains("http://localhost:8080/games"));
	}
}
