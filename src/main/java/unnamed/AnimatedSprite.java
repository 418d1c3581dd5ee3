package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite-sheet animation: an image cut into frames, timed by a .dat frame table.
 *
 * The .dat file is read with a DataInputStream; every number is a short (big-endian):
 *   the number of animations, then for each animation
 *     the number of frames, then for each frame
 *       source x, source y, width, height   the frame's rectangle in the image
 *       offset x, offset y                  where the frame is drawn from the drawing point
 *       duration                            how many draw calls the frame lasts (at least 1)
 *
 * An animation plays repeatCount times and then ends: it stays on its last frame and draw keeps
 * returning true. A repeatCount of -1 plays it forever.
 */
public final class AnimatedSprite {
	public int currentAnimation;
	public int repeatCount = 1;
	public Sheet data = new Sheet();
	private int facing;
	// The animation the timing below belongs to; currentAnimation may be written directly
	// (Actor.setFacing), and draw then starts the new one.
	private int playing;
	private int frame;
	private int tick;
	private int loops;
	private boolean ended;

	public AnimatedSprite(String datFile, Image image) {
		data.image = image;
		load(datFile);
	}

	/** A missing image leaves data.image null: the sprite then keeps its timing but draws nothing. */
	public AnimatedSprite(String datFile, String imageFile) {
		try {
			data.image = Image.createImage(imageFile);
		} catch (IOException e) {
		}
		load(datFile);
	}

	private void load(String datFile) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(datFile));
			data.frames = new short[in.readShort()][];
			for (int a = 0; a < data.frames.length; a++) {
				// Seven shorts per frame: the rectangle's four, the two offsets, then the
				// duration.
				short[] frames = new short[in.readShort() * 7];
				for (int i = 0; i < frames.length; i++) {
					frames[i] = in.readShort();
				}
				data.frames[a] = frames;
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the animation, unless it is the one playing and has not ended: callers play it on
	 * every frame and wait for draw to return true.
	 */
	public final void play(int animation) {
		// Also compares playing, since currentAnimation may have been written directly without a
		// start.
		if (animation == currentAnimation && animation == playing && !ended) {
			return;
		}
		currentAnimation = animation;
		start();
	}

	private void start() {
		playing = currentAnimation;
		frame = 0;
		tick = 0;
		loops = 0;
		ended = false;
	}

	/**
	 * Draws the current frame at (x, y) plus the frame's offset and advances the timing by one
	 * call. Returns true once the animation has ended.
	 */
	public final boolean draw(Graphics g, int x, int y) {
		if (playing != currentAnimation) {
			start();
		}
		short[] frames = data.frames[playing];
		// Index of the frame's first short: frame 2 starts at 14.
		int i = frame * 7;
		if (data.image != null) {
			g.drawRegion(data.image, frames[i], frames[i + 1], frames[i + 2], frames[i + 3], Sprite.TRANS_NONE, x + frames[i + 4],
					y + frames[i + 5], Graphics.TOP | Graphics.LEFT);
		}
		// Once ended, the timing stops and the last frame is drawn on every call. A duration of 0
		// or 1 lasts one call, as ++tick is at least 1.
		if (!ended && ++tick >= frames[i + 6]) {
			tick = 0;
			if (i + 7 < frames.length) {
				frame++;
			} else if (++loops == repeatCount) {
				ended = true;
			} else {
				frame = 0;
			}
		}
		return ended;
	}

	public final void setFacing(int facing) {
		this.facing = facing;
	}

	public static final class Sheet {
		public Image image;
		// Per animation, seven shorts per frame in the .dat order.
		short[][] frames;
	}
}
