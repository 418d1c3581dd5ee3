/*
 * Drives Keys directly, without the emulator: pressKey and releaseKey record raw codes, update
 * turns them into the frame's pressed and down states read by bit mask, and matchSequence checks
 * the keys pressed most recently against a list of masks.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Key edges and sequences, as PinballCanvas.keyPressed/keyReleased feed them (absolute codes). */
public class KeysTest {
	/**
	 * The masks the readers take for the fire key and the 5 key; pressKey is given 5 for fire and
	 * 53 for '5'.
	 */
	private static final int FIRE = 1048576, FIVE = 512;

	/**
	 * Press and release both land before a single update, so both edges fall in one frame.
	 */
	private static void tap(int code) {
		Keys.pressKey(code);
		Keys.releaseKey(code);
		Keys.update();
	}

	@Test
	public void aPressIsAnEdgeAndAHeldKeyStaysDown() {
		Keys.init();
		Keys.pressKey(5); // fire, -5 from the emulator
		Keys.update();
		assertTrue(Keys.wasPressed(FIRE) && Keys.isDown(FIRE));
		Keys.update();
		assertFalse("pressed only on its frame", Keys.wasPressed(FIRE));
		assertTrue(Keys.isDown(FIRE));
		Keys.releaseKey(5);
		Keys.update();
		assertFalse(Keys.isDown(FIRE));
		tap(53);
		assertTrue("a press and release in one frame still counts", Keys.wasPressed(FIVE));
		assertFalse(Keys.isDown(FIVE));
		tap(7); // right soft
		Keys.clearKey(131072);
		assertFalse("taken once in its frame", Keys.wasPressed(131072));
	}

	@Test
	public void aSequenceMatchesOnceOnItsLastKey() {
		Keys.init();
		// The masks for 1, 3, 3, 1, as the assertion message names them; 49 and 51 are the codes
		// for '1' and '3'.
		int[] cheat = { 32, 128, 128, 32 };
		for (int code : new int[] { 49, 51, 51 }) {
			tap(code);
			assertFalse(Keys.matchSequence(cheat));
		}
		tap(49);
		assertTrue("1-3-3-1", Keys.matchSequence(cheat));
		assertFalse("matched once", Keys.matchSequence(cheat));
		for (int code : new int[] { 49, 51, 53, 55, 57 }) {
			tap(code);
		}
		assertFalse("a key between breaks 1-3-7-9", Keys.matchSequence(new int[] { 32, 128, 2048, 8192 }));
	}
}
