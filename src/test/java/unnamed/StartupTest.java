package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The start-up, from the MIDlet's start to the main menu, by keys. */
public class StartupTest {
	@Test
	public void startsThroughLogosIntroLoadingSoundPromptAndTitleToTheMenu() {
		PinballCanvas c = Emulator.canvas();
		assertEquals("animated logo, logos, intro, loading, sound prompt, title, menu",
				Arrays.asList(13, 5, 11, 4, 9, 6, 2), Emulator.bootScreens.subList(0, 7));
		assertTrue("the left soft key answered yes", c.soundOn);
		// The host's own warning that this machine has no sound line is the one trace allowed.
		String printed = Emulator.errors.toString().replaceAll("(?s)javax.sound.midi.MidiUnavailableException.*?more\n", "");
		assertFalse(printed, printed.matches("(?s).*(Exception|Error)\\b.*"));
	}
}
