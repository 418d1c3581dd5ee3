package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each ball lost in the drain shows the bonus count and adds its total; after the last,
 * the match (a drawn pair found in the score gives a ball) and game over.
 */
public class BallLossTest {
	private final PinballCanvas c = Table.c;

	@Test
	public void bonusCountNextBallMatchAndGameOver() {
		Table.startGame();
		GameState s = c.gameState;
		// Game modes this test waits on: 5 bonus count, 4 match, 11 a ball waiting for launch, 2
		// game over.
		for (int ball = 1; c.gameMode != 2; ball++) {
			// The lambda can only write through an array, so the expected score and balls come out
			// in it.
			int[] expected = new int[2];
			Table.onGame(() -> {
				// A loop pass (multiplier 2) and a saucer hit (a coin) before the ball is lost.
				Table.pass(Table.LOOP);
				Table.hit(Table.SAUCER);
				// One coin at multiplier 2 gives at least (1 * 2500) * 2 = 5000, which the next
				// line checks.
				int total = (s.coinCount * 2500 + s.ticketCount * 5000 + s.pointCount * 10000 + s.bonusCount * 25000) * s.multiplier;
				assertTrue(total >= 2 * 2500);
				expected[0] = s.score + total;
				expected[1] = s.ballsLeft - 1;
				Table.hit(Table.DRAIN);
				assertEquals(5, c.gameMode);
				assertEquals(PinballCanvas.strings[StringKeys.BALL_LOST], c.currentMessage);
			});
			assertEquals(expected[1], s.ballsLeft);
			Emulator.waitFor("the bonus count of ball " + ball, 20000, () -> c.gameMode != 5);
			assertEquals("the total is added", expected[0], s.score);
			assertEquals(1, s.multiplier);
			assertEquals(0, s.coinCount);
			if (c.gameMode == 4) {
				Emulator.waitFor("the match drawn", 10000, () -> c.animPhase == 2);
				String score = String.valueOf(s.score);
				boolean found = false;
				for (int i = 0; i + 2 <= score.length(); i++) {
					found |= score.substring(i, i + 2).equals(c.bonusCode);
				}
				assertEquals(found, s.matchWon);
				Emulator.waitFor("the match's end", 10000, () -> c.gameMode != 4);
				assertEquals(found ? 11 : 2, c.gameMode);
				// A won match gives one ball back, so one is left to launch; a lost match leaves
				// none.
				assertEquals(found ? 1 : 0, s.ballsLeft);
			}
			if (c.gameMode == 11) {
				Table.launch();
			}
		}
		assertEquals(PinballCanvas.strings[StringKeys.GAME_OVER], c.currentMessage);
		Emulator.waitFor("the menu (no placing score)", 20000, () -> c.screenState == 2);
	}
}
