package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The bonus mini-game of the random award (display mode 7), in the HUD box right of the left
 * side panel: coins drop one at a time and the player catches them with a paddle moved by
 * left and right. Catching CATCHES coins wins 1000000; missing MISSES loses. Either way the game
 * ends through PinballCanvas.showBonusResult, once.
 */
public final class BonusGame {
	/**
	 * The box's left edge in screen pixels, and every drawing call adds it.
	 */
	private static final int LEFT = 32;
	private static final int CATCHES = 8;
	private static final int MISSES = 5;
	private static final int PADDLE_WIDTH = 28;
	private static final int COIN_SIZE = 6;
	private static final int PADDLE_SPEED = 6;
	/** True once the game is won; paintBonusGame then draws the result a pixel lower. */
	public boolean won;
	private final PinballCanvas canvas;
	private final int width;
	private final int height;
	private final int paddleY;
	private int paddleX;
	private int coinX;
	private int coinY;
	private int caught;
	private int missed;

	public BonusGame(PinballCanvas canvas, int width, int height) {
		this.canvas = canvas;
		this.width = width;
		this.height = height;
		// The paddle sits 5 pixels above the box bottom. A coin is judged when its bottom reaches
		// the paddle's top.
		paddleY = height - 5;
		paddleX = (width - PADDLE_WIDTH) / 2;
		dropCoin();
	}

	/** Runs one frame of the game and draws it. */
	public final void paint(Graphics g) {
		if (Keys.isDown(4)) {
			paddleX = Math.max(0, paddleX - PADDLE_SPEED);
		}
		if (Keys.isDown(8)) {
			paddleX = Math.min(width - PADDLE_WIDTH, paddleX + PADDLE_SPEED);
		}
		// The coins fall faster as more are caught.
		coinY += 1 + caught / 3;
		if (coinY + COIN_SIZE >= paddleY) {
			// Any column of overlap with the paddle counts as a catch.
			if (coinX + COIN_SIZE > paddleX && coinX < paddleX + PADDLE_WIDTH) {
				caught++;
			} else {
				missed++;
			}
			// The counts grow by one, so these tests fire on the exact catch or miss that reaches
			// the limit.
			if (caught == CATCHES) {
				won = true;
				canvas.addScore(1000000);
				canvas.showBonusResult(true);
			} else if (missed == MISSES) {
				canvas.showBonusResult(false);
			}
			dropCoin();
		}
		g.setClip(LEFT, 0, width, height);
		g.setColor(0x000040);
		g.fillRect(LEFT, 0, width, height);
		// the catches still needed along the top left, the misses left along the top right
		for (int i = 0; i < CATCHES; i++) {
			g.setColor(i < caught ? 0x00FF00 : 0x006000);
			g.fillRect(LEFT + 2 + i * 6, 2, 4, 4);
		}
		for (int i = 0; i < MISSES; i++) {
			// Bright red marks misses still allowed, and each one used is dimmed.
			g.setColor(i < missed ? 0x600000 : 0xFF0000);
			g.fillRect(LEFT + width - 6 - i * 6, 2, 4, 4);
		}
		g.setColor(0xFFFF00);
		g.fillRect(LEFT + coinX, coinY, COIN_SIZE, COIN_SIZE);
		g.setColor(0xFFFFFF);
		g.fillRect(LEFT + paddleX, paddleY, PADDLE_WIDTH, 3);
		// Resets the clip to the full 240 by 320 screen, not to the caller's clip.
		g.setClip(0, 0, 240, 320);
	}

	private void dropCoin() {
		// The absolute remainder keeps x between 0 and width - COIN_SIZE - 1. width must exceed
		// COIN_SIZE, or % divides by zero.
		coinX = Math.abs(canvas.gameState.random.nextInt() % (width - COIN_SIZE));
		coinY = 0;
	}
}
