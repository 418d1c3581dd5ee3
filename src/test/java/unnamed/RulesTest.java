/*
 * Tests for the table's game rules: queues, zones, progress and awards, timers, mode lamps, the
 * zone script engine, and the bonus game. Tests that need no running game build a GameState on
 * their own, sometimes with a null canvas. The others go through onGameThread. It swaps a fresh
 * GameState into the emulator's canvas and runs the body between two frames, then puts back the
 * canvas's own state. The script test also swaps the canvas's zone and trigger tables, and
 * restores them in a finally block. It reaches the private fireTriggers by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.Pinball;

/** The rules the table's scripts rest on: queues, timers, zones, modes, progress, bonus game. */
public class RulesTest {

	@Test
	public void queuesTakeTwentyAndClearSeparately() {
		// The queue and progress tests use no canvas, so a GameState with a null one is enough for
		// them.
		GameState s = new GameState(null);
		// Twenty-one entries go into each queue, one more than the twenty slots the assertions
		// expect, so the 21st is dropped.
		for (int i = 0; i < 21; i++) {
			s.queueAction(i);
			s.queueTrigger(i);
		}
		// One value in the alternate queue leaves its second slot at -1, the mark of a free entry.
		s.queueAlternate(7);
		int[] first20 = new int[20];
		for (int i = 0; i < 20; i++) {
			first20[i] = i;
		}
		assertArrayEquals("full queue drops the 21st", first20, s.actionQueue);
		assertEquals(7, s.alternateQueue[0]);
		assertEquals(-1, s.alternateQueue[1]);
		// clearQueues empties the action and alternate queues only; the trigger queue keeps its
		// twenty values until clearTriggerQueue.
		s.clearQueues();
		assertTrue(Arrays.stream(s.actionQueue).allMatch(v -> v == -1));
		assertEquals(-1, s.alternateQueue[0]);
		assertArrayEquals("the trigger queue has its own clear", first20, s.triggerQueue);
		s.clearTriggerQueue();
		assertTrue(Arrays.stream(s.triggerQueue).allMatch(v -> v == -1));
		s.queueAction(3);
		assertEquals("freed entries are reused from the first", 3, s.actionQueue[0]);
	}

	@Test
	public void zoneCompletesOnlyWhenLeftAtTheOtherEnd() {
		// An entry and exit value of 0 count as set, so the test uses 0 for the entry end and 9
		// for the far end.
		Zone z = new Zone(5, 0);
		assertFalse(z.isEntered() || z.isExited() || z.isComplete());
		z.entryValue = 0;
		assertTrue(z.isEntered());
		assertFalse(z.isComplete());
		z.exitValue = 0;
		assertTrue(z.isExited());
		assertFalse("back out where it came in", z.isComplete());
		z.exitValue = 9;
		assertTrue(z.isComplete());
		// setValue then addValue adds up in slot 0 (3 + 2 = 5), while slot 1 stays 0.
		z.setValue(3);
		z.addValue(2);
		assertEquals(5, z.getValue(0));
		assertEquals(0, z.getValue(1));
	}

	@Test
	public void progressMakesTheBonusReadyAndTheAwardUsesItUp() {
		GameState s = new GameState(null);
		// After 29 advances the percent is 96, short of ready. Two more give 100 and make the
		// bonus ready, with hitCount at 30 and a coin for each of the 31 calls.
		for (int i = 0; i < 29; i++) {
			s.advanceProgress();
		}
		assertFalse(s.isBonusReady());
		assertEquals(96, s.percent);
		s.advanceProgress();
		s.advanceProgress();
		assertTrue(s.isBonusReady());
		assertEquals(30, s.hitCount);
		assertEquals(100, s.percent);
		assertEquals("every hit is a coin", 31, s.coinCount);
		// Starting the random award uses up the ready bonus and sets the percent back to 0.
		s.startRandomAward();
		assertFalse(s.isBonusReady());
		assertEquals(0, s.percent);
		// The jackpot adds one ticket and one point. The multiplier is raised to 4 only to show
		// that collectBonus brings it back to 1 as it zeroes every count.
		s.collectJackpot();
		s.multiplier = 4;
		assertEquals(1, s.ticketCount);
		assertEquals(1, s.pointCount);
		s.collectBonus();
		assertEquals(0, s.coinCount + s.ticketCount + s.pointCount + s.bonusCount);
		assertEquals(1, s.multiplier);
		assertEquals("the jackpot keeps its level", 1, s.jackpotLevel);
	}

	@Test
	public void timerCountsDownRestartsAndJudges() {
		PinballCanvas c = Emulator.canvas();
		// GameTimer is built from the canvas, so the test first waits until the game loop has run
		// a frame.
		Emulator.waitFor("game loop", 20000, () -> c.frameTime > 0);
		GameTimer t = new GameTimer(c);
		t.setDuration(1000);
		// As the assertions show, kind 0 starts the timer and kind 2 compares against its
		// argument: argument 2 holds and 1 does not.
		assertTrue(t.check(0, 0));
		assertTrue(t.check(2, 2));
		assertFalse(t.check(2, 1));
		int frames = 0;
		// The cap of 1000 ticks stops the loop if the timer never expires. More than one tick is
		// needed, so one tick does not use up the 1000 ms.
		while (!t.check(1, 0) && frames < 1000) {
			t.tick();
			frames++;
		}
		assertTrue("expires", t.check(1, 0));
		assertTrue("counts by frames", frames > 1);
		// A tick after expiry keeps elapsed at end, so the remaining time stays 0 rather than
		// going negative.
		t.tick();
		assertEquals("stops at its end", 0, t.end - t.elapsed);
		assertFalse(t.check(0, 0));
		assertFalse("expired is no hurry", t.check(2, 5));
		assertTrue(t.check(3, 1));
		assertFalse(t.check(3, 2));
		assertFalse("unknown kind", t.check(9, 0));
		// Setting elapsed back to 0 is what lets kind 0 start again. Remaining time is end minus
		// elapsed in milliseconds, so dividing by 1000 gives whole seconds: 1, then 3 after end
		// grows by 2000.
		t.elapsed = 0;
		assertTrue("start = 0 restarts", t.check(0, 0));
		assertEquals(1, (t.end - t.elapsed) / 1000);
		t.end += 2000;
		assertEquals(3, (t.end - t.elapsed) / 1000);
		t.tick();
		// reset gives 5 seconds from now without setting elapsed back to zero.
		t.reset(5000);
		assertEquals(5, (t.end - t.elapsed) / 1000);
		assertTrue("reset keeps the time run", t.elapsed > 0);
	}

	@Test
	public void lampsCompleteTheModeAndTheFinalModeHasNone() {
		// In mode 1, lamps 3, 4 and 5 are its targets and lamp 0 is not. Lamp 6 completes the
		// mode: one bonus and 2000000 points, and its lamps go off.
		GameState s = new GameState(Emulator.canvas());
		onGameThread(s, () -> {
			s.selectMode((byte) 1);
			s.setLampState((byte) 0);
			assertFalse("not a target of mode 1", s.isTargetLit((byte) 1, (byte) 0));
			s.setLampState((byte) 3);
			s.setLampState((byte) 4);
			s.setLampState((byte) 5);
			assertTrue(s.isTargetLit((byte) 1, (byte) 4));
			assertFalse(s.isTargetLit((byte) 0, (byte) 4));
			assertEquals(0, s.modesCompleted);
			s.setLampState((byte) 6);
			assertEquals(1, s.modesCompleted);
			assertEquals(1, s.bonusCount);
			assertEquals("mode 1 is worth 2000000", 2000000, s.score);
			assertFalse("lamps off again", s.isTargetLit((byte) 1, (byte) 4));
			// Mode 4 is skipped because it has no exit target. The other modes are each checked on
			// a fresh game through probe.
			for (byte m = 0; m < 5; m++) {
				assertTrue("the blinking target is the mode's", m == 4 || probe(m, s.exitTargets[m]));
			}
			s.modeNameTimer = 50;
			// Selecting a mode clears a running mode-name timer, here 50, to 0.
			s.selectMode((byte) 4);
			assertEquals(4, s.selectedMode);
			assertEquals(0, s.modeNameTimer);
			// Lighting all seven lamps in mode 4 does not complete it. Only completeMode does, and
			// it raises the score from 2000000 to 7000000.
			for (byte i = 0; i < 7; i++) {
				s.setLampState(i);
			}
			assertEquals(1, s.modesCompleted);
			s.completeMode((byte) 4);
			assertEquals(7000000, s.score);
		});
	}

	/** True when lighting the target in a fresh game lights it for the mode. */
	private static boolean probe(byte mode, byte target) {
		GameState s = new GameState(Emulator.canvas());
		s.selectMode(mode);
		s.setLampState(target);
		return s.isTargetLit(mode, target);
	}

	/** A path pass through the script engine: condition 12 and 11, zone and timer actions; a trigger list. */
	@Test
	public void completedPathRunsItsScripts() throws Exception {
		PinballCanvas c = Emulator.canvas();
		GameState s = new GameState(c);
		Method spawns = PinballCanvas.class.getDeclaredMethod("fireTriggers");
		spawns.setAccessible(true);
		onGameThread(s, () -> {
			// The canvas's own tables are kept here so that the finally block can put them back
			// for the other tests sharing this canvas.
			Object[][][] a = c.zoneActions, b = c.zoneAlternates, cond = c.zoneConditions;
			Vector triggers = c.triggerActions, ticks = c.triggerConditions;
			Zone[] zones = c.zones;
			int[] slots = c.boardSlots;
			SlotInfo[] objects = c.objects;
			try {
				// One zone in board slot 0 and one empty object slot: the condition and action
				// tables below each have one row for this zone.
				c.zones = new Zone[] { new Zone(11, 0) };
				c.boardSlots = new int[] { 0 };
				c.objects = new SlotInfo[1];
				c.zoneConditions = new Object[][][] { {
						{ "12", new int[][] { { 0, 2 } } },
						{ "11", new int[][] { { 0, 0, 0 } } } } };
				c.zoneActions = new Object[][][] { {
						{ "14", new int[][] { { 0, 30 } }, "12", new int[][] { { 0, 2 } }, "1", new int[][] { { 0, 0 } },
								"41", new byte[][] { { 1 } }, "22", null },
						{ "2", new int[][] { { 1 } }, "35", new int[][] { { 0 } } } } };
				c.zoneAlternates = new Object[][][] { { null, { "2", new int[][] { { 7 } } } } };
				// The first entry and exit are at the same end (0), which is not a pass, so
				// nothing is scored.
				c.onEvent((byte) 0, 0, 0, 0);
				c.onEvent((byte) 1, 0, 0, 0);
				assertEquals("no pass yet", 0, s.score);
				c.onEvent((byte) 0, 0, 0, 0);
				// Leaving at end 4 completes the pass, and the first action list runs. The asserts
				// check a zone value of 2, a lit target 1 in mode 0, and 30 seconds on timer 0.
				c.onEvent((byte) 1, 0, 0, 4);
				// zone value 2 gives 120000, the jackpot 500000, the alternate 7 (no timer yet)
				assertEquals(620007, s.score);
				assertEquals(2, c.zones[0].getValue(0));
				assertTrue(s.isTargetLit((byte) 0, (byte) 1));
				assertEquals(30, (s.timers[0].end - s.timers[0].elapsed) / 1000);
				// A second exit at 4 with no new entry scores again, with the higher zone value
				// and jackpot, and clears timer 0.
				c.onEvent((byte) 1, 0, 0, 4);
				assertEquals("zone value 4, jackpot level 1, timer running", 620007 + 140000 + 1000000 + 1, s.score);
				assertEquals("action 35 ended the timer", null, s.timers[0]);

				// A trigger list past the object count still runs its actions.
				c.triggerActions = new Vector(Arrays.asList(new Object[][] { null }, new Object[][] { { "2", new int[][] { { 5 } } } }));
				c.triggerConditions = new Vector(Arrays.asList(null, new Object[][] { {} }));
				try {
					// fireTriggers is private, so it is called by reflection. The wrapping below
					// lets checked reflection errors leave the Runnable.
					spawns.invoke(c);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
				assertEquals(620007 + 140000 + 1000000 + 1 + 5, s.score);
			} finally {
				c.triggerActions = triggers;
				c.triggerConditions = ticks;
				c.zoneActions = a;
				c.zoneAlternates = b;
				c.zoneConditions = cond;
				c.zones = zones;
				c.boardSlots = slots;
				c.objects = objects;
			}
		});
	}

	@Test
	public void bonusGameWonByCatchingAndLostByMissing() {
		PinballCanvas c = Emulator.canvas();
		// The test runs once steering to catch and once steering to miss, each with a fresh state
		// and a fixed seed so the coin falls the same way.
		for (boolean win : new boolean[] { true, false }) {
			GameState s = new GameState(c);
			s.random = new Random(5);
			onGameThread(s, () -> {
				// Phase 1 keeps the loop running; the bonus game's end changes it. The 5000-frame
				// cap stops a game that never ends.
				c.bonusGamePhase = 1;
				BonusGame game = new BonusGame(c, 176, 51);
				Image image = Image.createImage(240, 51);
				Graphics g = image.getGraphics();
				g.setColor(0);
				g.fillRect(0, 0, 240, 51);
				int[] rgb = new int[240 * 51];
				int frames = 0;
				while (c.bonusGamePhase == 1 && frames++ < 5000) {
					game.paint(g);
					image.getRGB(rgb, 0, 240, 0, 0, 240, 51);
					// The coin is read as the first yellow pixel and the paddle as the first white
					// one. The paddle's x plus 11 is steered toward the coin, or away from it to
					// lose. For example, coin 100 and paddle 80 give compare(100, 91) = 1, so
					// Right.
					int coin = find(rgb, 0xFFFF00), paddle = find(rgb, 0xFFFFFF);
					int steer = win ? Integer.compare(coin, paddle + 11) : Integer.compare(paddle + 11, coin);
					// Both keys are released every frame so that at most one direction is held.
					// Keys.update then takes the new key state.
					c.keyReleased(Emulator.LEFT);
					c.keyReleased(Emulator.RIGHT);
					if (steer != 0) {
						c.keyPressed(steer < 0 ? Emulator.LEFT : Emulator.RIGHT);
					}
					Keys.update();
				}
				// Keys are released once more after the game so no key stays held for the next run
				// or test.
				c.keyReleased(Emulator.LEFT);
				c.keyReleased(Emulator.RIGHT);
				Keys.update();
				assertEquals("the game ends through showBonusResult", 2, c.bonusGamePhase);
				assertEquals(win, game.won);
				assertEquals(win ? PinballCanvas.strings[StringKeys.WIN] + " 1000000" : PinballCanvas.strings[StringKeys.MESSAGES[1]], c.bonusGameText);
				assertEquals(win ? 1000000 : 0, s.score);
			});
		}
	}

	/** The x of the first pixel of the colour. */
	private static int find(int[] rgb, int color) {
		// Pixels are scanned row by row from the top, so the first hit is the topmost, leftmost
		// one. The mask drops alpha, and i % 240 turns an index such as 245 into x = 5.
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xFFFFFF) == color) {
				return i % 240;
			}
		}
		return -1;
	}

	/**
	 * Runs the body between two frames of the game with the state in place of the game's own,
	 * then puts the game's back; a failure in the body fails the test.
	 */
	private static void onGameThread(GameState state, Runnable body) {
		PinballCanvas c = Emulator.canvas();
		Throwable[] failure = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs the body on the display's thread between frames, so it does not race
		// the game loop.
		Display.getDisplay(Pinball.pinball).callSerially(() -> {
			GameState own = c.gameState;
			byte bonusGamePhase = c.bonusGamePhase;
			// The body may change these fields. They are saved with the game's own state and put
			// back in finally, so the running game goes on as before.
			byte displayMode = c.displayMode, lastDisplayMode = c.lastDisplayMode;
			c.gameState = state;
			try {
				body.run();
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				c.gameState = own;
				c.bonusGamePhase = bonusGamePhase;
				c.displayMode = displayMode;
				c.lastDisplayMode = lastDisplayMode;
				done.countDown();
			}
		});
		try {
			// The wait fails the test if the display thread does not run the body within 20
			// seconds.
			assertTrue("the game thread ran the body", done.await(20, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// Errors, assertion failures among them, are rethrown unchanged so JUnit reports them as
		// they are. Other throwables are wrapped unchecked.
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (failure[0] != null) {
			throw new RuntimeException(failure[0]);
		}
	}
}
