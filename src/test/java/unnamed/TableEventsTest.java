package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The table's scripts in a game started by keys. The hits and path passes are sent as the
 * physics reports them; the mode is chosen by keys.
 */
public class TableEventsTest {
	private final PinballCanvas c = Table.c;

	private static String message(int index) {
		return PinballCanvas.strings[StringKeys.MESSAGES[index]];
	}

	@Test
	public void awardHurryUpAndGateToTheModeChoice() {
		Table.startGame();
		GameState s = c.gameState;
		// The free camera (cheat keys) stops the ball, so that no play scores or drains meanwhile.
		for (char key : "1331#".toCharArray()) {
			Emulator.press(key);
		}
		assertTrue(PhysicsWorld.isPaused());
		// Written inside the game-thread lambda and read after the wait: the score and balls left
		// as the award starts.
		int[] before = new int[4];
		Table.onGame(() -> {
			// Before the progress hits are made the saucer is one more (the options bar shows).
			s.hitCount = 28;
			Table.hit(Table.SAUCER);
			assertEquals(29, s.hitCount);
			assertEquals(1, c.displayMode);
			Table.hit(Table.SAUCER);
			assertFalse(c.ball.captured);
			// Then it holds the ball for the random award.
			Table.hit(Table.SAUCER);
			assertEquals(5, c.displayMode);
			assertTrue(c.ball.captured);
			assertEquals(0, s.hitCount);
			before[0] = s.score;
			before[1] = s.ballsLeft;
		});
		// The award may run up to 40 s; it is over once the display mode drops below 4.
		Emulator.waitFor("the award's outcome", 40000, () -> c.displayMode < 4);
		assertFalse("the ball goes on", c.ball.captured);
		int points = 0;
		switch (c.symbolIndex) {
		case 0:
			points = c.reelState == 2 ? 1000000 : 0; // three alike on the six reels
			break;
		case 1:
			for (Actor lamp : c.sprites) {
				assertTrue("the first pattern lamp blinks", lamp.id != -1949391416 || lamp.state == 4);
			}
			break;
		case 2:
			assertEquals("it ended through showBonusResult", 2, c.bonusGamePhase);
			points = c.bonusGameText.startsWith(PinballCanvas.strings[StringKeys.WIN]) ? 1000000 : 0;
			break;
		case 3:
			points = 100000;
			break;
		case 4:
			assertEquals(1, s.bonusState);
			break;
		default:
			assertEquals("an extra ball", before[1] + 1, s.ballsLeft);
			break;
		}
		// Cases that set no points expect the score unchanged by the award.
		assertEquals(before[0] + points, s.score);

		// The loop starts the hurry-up; its last 10 seconds and its end show on the HUD.
		Table.onGame(() -> {
			Table.pass(Table.LOOP);
			assertEquals(20, s.timers[0].end / 1000);
			assertEquals(message(10), c.currentMessage);
			// Nine seconds before the end, so the last-10-seconds step comes at once rather than
			// after 20 s.
			s.timers[0].elapsed = s.timers[0].end - 9000;
		});
		Emulator.waitFor("the hurry-up step", 5000, () -> c.eventIndex == 8 && c.eventId == 25);
		// Elapsed equal to end times the hurry-up out; the wait checks that the timer is cleared.
		Table.onGame(() -> s.timers[0].elapsed = s.timers[0].end);
		Emulator.waitFor("time out", 5000, () -> s.timers[0] == null && message(15).equals(c.currentMessage));
		Table.onGame(() -> {
			// 500000 per jackpot level plus 500000; for example, level 2 gives 1500000.
			int jackpot = 500000 + 500000 * s.jackpotLevel;
			// The first loop restarts the hurry-up at 20 s, and the second adds 10.
			Table.pass(Table.LOOP);
			Table.pass(Table.LOOP);
			assertEquals("another loop adds 10 s", 30, (s.timers[0].end - s.timers[0].elapsed) / 1000);
			assertEquals(4, s.multiplier);
			int score = s.score;
			s.bonusState = 0; // no bonus hold from the award: that would add another jackpot
			Table.pass(Table.RAMP);
			assertNull("the ramp ends the hurry-up", s.timers[0]);
			// 30 s left at 100000 each gives the 3000000 in the next sum.
			assertEquals(30 * 100000, s.timeScore);
			assertEquals(score + s.zoneScore + 3000000 + jackpot, s.score);
			assertEquals(message(21), c.currentMessage);
			Table.pass(Table.RAMP);
			assertFalse(s.gateOpening);
			Table.pass(Table.RAMP);
			assertTrue("the third pass opens the gate", s.gateOpening);
			// The opened gate pauses the physics until a mode is chosen.
			assertTrue(PhysicsWorld.isPaused());
			assertEquals(message(17), c.currentMessage);
		});
		Emulator.waitFor("the mode choice after the drop sequence", 10000, () -> c.displayMode == 4);
		// One RIGHT selects mode 1, and FIRE then starts it.
		Emulator.press(Emulator.RIGHT);
		assertEquals(1, s.selectedMode);
		Emulator.press(Emulator.FIRE);
		assertEquals(1, s.mode);
		assertEquals(8, c.displayMode);
		Emulator.waitFor("the ball relaunched", 10000, () -> !PhysicsWorld.isPaused() && c.displayMode != 8);
	}
}
