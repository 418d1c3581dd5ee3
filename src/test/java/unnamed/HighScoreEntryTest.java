package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/** A placing score asks for initials, which the record store keeps. */
public class HighScoreEntryTest {
	private final PinballCanvas c = Table.c;

	@Test
	public void initialsAreEnteredAndKept() throws Exception {
		Table.startGame();
		// The cheat's mode completion makes a placing score (over the lowest, 1000000).
		for (char key : "13311379".toCharArray()) {
			Emulator.press(key);
		}
		assertTrue(c.gameState.score > 1000000);
		// Drains every ball: mode 11 is a ball waiting for launch, 3 the high-score entry.
		while (c.gameMode != 3) {
			Table.onGame(() -> Table.hit(Table.DRAIN));
			Emulator.waitFor("the next ball or the end", 30000, () -> c.gameMode == 11 || c.gameMode == 3);
			if (c.gameMode == 11) {
				Table.launch();
			}
		}
		int score = c.gameState.score;
		Emulator.waitFor("the initials", 10000, () -> c.highScoreStep == 2);
		// B, then space and Z (up from A wraps), then A.
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.RIGHT);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.UP);
		Emulator.press(Emulator.RIGHT);
		assertEquals("BZA", c.initials.toString());
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("the menu", 20000, () -> c.screenState == 2);
		// highScoreRank counts from 1.
		int rank = c.highScoreRank - 1;
		assertEquals("BZA", c.highScoreNames[rank]);
		assertEquals(score, c.highScores[rank]);

		// A restart reads the list back from the record store.
		int[] scores = c.highScores.clone();
		String[] names = c.highScoreNames.clone();
		// Only the scores are zeroed; loadHighScores must write them back to match.
		Arrays.fill(c.highScores, 0);
		Method load = PinballCanvas.class.getDeclaredMethod("loadHighScores");
		load.setAccessible(true);
		load.invoke(c);
		assertEquals(Arrays.toString(names), Arrays.toString(c.highScoreNames));
		assertEquals(Arrays.toString(scores), Arrays.toString(c.highScores));
	}
}
