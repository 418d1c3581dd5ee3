/*
 * Checks that addScore caps the score, and how the private findRank and insertHighScore place a
 * final score. Each body runs on the game's thread through Table.onGame. Each test puts back the
 * canvas's GameState, and the second also puts back its high-score arrays in place. Reflection
 * reaches the private methods.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The score cap, and where a final score places in the high-score list. */
public class ScoreRulesTest {
	private final PinballCanvas c = Table.c;

	@Test
	public void scoreStopsAt99999999() {
		Table.onGame(() -> {
			GameState own = c.gameState;
			try {
				c.gameState = new GameState(c);
				// 99990000 + 9999 is exactly the cap, and a further 1000000 leaves it there.
				c.gameState.score = 99990000;
				c.addScore(9999);
				assertEquals(99999999, c.gameState.score);
				c.addScore(1000000);
				assertEquals(99999999, c.gameState.score);
			} finally {
				c.gameState = own;
			}
		});
	}

	@Test
	public void aPlacingScoreIsInsertedBelowEqualAndHigherOnes() throws Exception {
		Method findRank = PinballCanvas.class.getDeclaredMethod("findRank");
		Method insert = PinballCanvas.class.getDeclaredMethod("insertHighScore", String.class);
		findRank.setAccessible(true);
		insert.setAccessible(true);
		Table.onGame(() -> {
			GameState own = c.gameState;
			int[] scores = c.highScores.clone();
			String[] names = c.highScoreNames.clone();
			try {
				// The list is descending, with the one-letter names A to H, and is copied into the
				// canvas's own arrays.
				int[] list = { 800, 700, 600, 500, 400, 300, 200, 100 };
				System.arraycopy(list, 0, c.highScores, 0, 8);
				System.arraycopy("ABCDEFGH".split(""), 0, c.highScoreNames, 0, 8);
				c.gameState = new GameState(c);
				c.newHighScore = false;
				// 100 ties the last score and does not place. 500 ties the fourth and ranks 5th,
				// counted from 1, below it.
				c.gameState.score = 100;
				findRank.invoke(c);
				assertFalse("a tie with the last does not place", c.newHighScore);
				c.gameState.score = 500;
				findRank.invoke(c);
				assertTrue(c.newHighScore);
				assertEquals("below the equal score", 5, c.highScoreRank);
				// The insert shifts 500 to 200 down one place, so 100 and H drop off the end.
				insert.invoke(c, "NEW");
				assertArrayEquals(new int[] { 800, 700, 600, 500, 500, 400, 300, 200 }, c.highScores);
				assertArrayEquals("the last drops off", "A B C D NEW E F G".split(" "), c.highScoreNames);
				c.gameState.score = 900;
				findRank.invoke(c);
				assertEquals(1, c.highScoreRank);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			} finally {
				c.gameState = own;
				System.arraycopy(scores, 0, c.highScores, 0, 8);
				System.arraycopy(names, 0, c.highScoreNames, 0, 8);
			}
		});
	}
}
