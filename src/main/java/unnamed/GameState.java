package unnamed;

import java.util.Random;

/**
 * The rules' state of one game: score, balls, the bonus counts, the modes and their target
 * lamps, the script timers and the script engine's queues.
 */
public final class GameState {
	/** Hits that make the bonus ready (the options bar shows how many are left). */
	private static final int PROGRESS_HITS = 30;
	/**
	 * The targets (targetSprites 0..6) each mode lights, one bit a target. Mode 4, the final mode,
	 * has none.
	 */
	private static final int[] MODE_TARGETS = { 0x07, 0x78, 0x55, 0x7F, 0 };
	public int score;
	public int ballsLeft = 3;
	public int ballNumber = 1;
	public int multiplier = 1;
	public int bonusCount;
	public int coinCount;
	public int ticketCount;
	public int pointCount;
	public int modesCompleted;
	public byte mode;
	public byte selectedMode;
	/** The target of each mode that blinks until it is lit; one of the mode's targets. */
	public byte[] exitTargets = { 1, 5, 4, 3, 0 };
	public int hitCount;
	public int percent;
	public int counter;
	public int zoneScore;
	public int timeScore;
	public GameTimer[] timers = new GameTimer[3];
	public Random random = new Random();
	public boolean cheatMode;
	public boolean freeCamera;
	public boolean flippersSwapped;
	public boolean powerActive;
	public int powerTimer;
	public boolean comboActive;
	public int comboTimer;
	public boolean resetPending;
	public int resetTimer;
	public boolean drainActive;
	public boolean launchPending;
	public boolean gateOpening;
	public boolean lockEngaged;
	public boolean skillShot;
	public boolean specialLit;
	public byte bonusState;
	public int jackpotLevel;
	public boolean matchWon;
	public boolean matchBlink;
	public int modeNameTimer;
	public int waitTimer;
	public int[] actionQueue = new int[20];
	public int[] alternateQueue = new int[20];
	public int[] triggerQueue = new int[20];
	public int stage;
	public int level;
	public boolean aimVisible;
	private final PinballCanvas canvas;
	/** The lit targets of each mode, bits as in MODE_TARGETS. */
	private final int[] litTargets = new int[5];

	public GameState(PinballCanvas canvas) {
		this.canvas = canvas;
		clearQueues();
		clearTriggerQueue();
	}

	public final boolean isTargetLit(byte mode, byte target) {
		// mode indexes litTargets (0 to 4), and target is a bit number 0 to 6.
		return (litTargets[mode] & (1 << target)) != 0;
	}

	/** Counts the mode, turns its lamps off and awards 1000000 per mode number (1 to 5). */
	public final void completeMode(byte mode) {
		modesCompleted++;
		bonusCount++;
		litTargets[mode] = 0;
		clearLamps();
		// Mode 0 gives 1000000, and mode 4 gives 5000000.
		canvas.addScore(1000000 * (mode + 1));
	}

	/** Makes the mode current, also in the selection display, and shows its name from the start. */
	public final void selectMode(byte mode) {
		this.mode = mode;
		selectedMode = mode;
		modeNameTimer = 0;
		clearLamps();
	}

	/** One hit toward the bonus (script action 21): a coin, and the share of the hits done. */
	public final void advanceProgress() {
		coinCount++;
		// Capped at 30, so percent never passes 100. For example, 15 hits gives 50.
		if (hitCount < PROGRESS_HITS) {
			hitCount++;
		}
		percent = hitCount * 100 / PROGRESS_HITS;
	}

	/** Called after the jackpot is scored (script action 22): the next one is worth 500000 more. */
	public final void collectJackpot() {
		jackpotLevel++;
		pointCount++;
	}

	/** After the ball-loss count has added the bonus: the counts and the multiplier start again. */
	public final void collectBonus() {
		coinCount = 0;
		ticketCount = 0;
		pointCount = 0;
		bonusCount = 0;
		multiplier = 1;
	}

	/** Script condition 13: all the progress hits are made. */
	public final boolean isBonusReady() {
		return hitCount >= PROGRESS_HITS;
	}

	/** The random award (script action 10) gives a ticket and uses up the progress hits. */
	public final void startRandomAward() {
		ticketCount++;
		hitCount = 0;
		percent = 0;
	}

	/**
	 * Script action 41: lights the target if the current mode has it; when all of the mode's
	 * targets are lit the mode is complete.
	 */
	public final void setLampState(byte lamp) {
		int targets = MODE_TARGETS[mode];
		// Mode 4 has no targets, so it is never completed by lamps.
		if (targets == 0) {
			return;
		}
		// Only bits of the mode's own targets are kept. For example, in mode 0 (0x07) lamp 5 sets
		// nothing.
		litTargets[mode] |= (1 << lamp) & targets;
		// completeMode clears the bits, so the mode has to be lit from nothing again before it
		// completes again.
		if (litTargets[mode] == targets) {
			completeMode(mode);
		}
	}

	/** Script action 35: ends the timer in the slot; the HUD then shows no time for it. */
	public final void clearTimer(int slot) {
		timers[slot] = null;
	}

	public final void clearQueues() {
		// -1 marks a free entry, and the queues' length is 20.
		for (int i = 0; i < 20; i++) {
			actionQueue[i] = -1;
			alternateQueue[i] = -1;
		}
	}

	public final void clearTriggerQueue() {
		for (int i = 0; i < 20; i++) {
			triggerQueue[i] = -1;
		}
	}

	public final void queueAction(int index) {
		enqueue(actionQueue, index);
	}

	public final void queueAlternate(int index) {
		enqueue(alternateQueue, index);
	}

	public final void queueTrigger(int index) {
		enqueue(triggerQueue, index);
	}

	public final void startLevel(int level) {
		this.level = level;
	}

	/** Puts the index in the first free entry; a full queue drops it. */
	private static void enqueue(int[] queue, int index) {
		// The scan takes the first -1 entry, so a freed slot in the middle is reused before later
		// ones.
		for (int i = 0; i < queue.length; i++) {
			if (queue[i] == -1) {
				queue[i] = index;
				return;
			}
		}
	}

	/** Turns the target lamps off; updateModeTargets lights those of the current mode again. */
	private void clearLamps() {
		Actor[] targets = canvas.targetSprites;
		// A null sprite list, or a null entry in it, is skipped.
		if (targets != null) {
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] != null) {
					targets[i].setState((byte) 2);
				}
			}
		}
	}
}
