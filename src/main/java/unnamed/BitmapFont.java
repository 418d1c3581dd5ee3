package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A one-colour pixel font read from a .ssf file, the game's own format (big-endian, as
 * DataInputStream reads it):
 * <pre>
 * u8 ascent, u8 descent, u8 lineHeight, u8 lineSpacing
 * s32 colour (0xRRGGBB)
 * u16 glyph count, then for each glyph:
 *   u16 character, u8 advance (pixels the pen moves), u8 width (bitmap columns),
 *   lineHeight rows of (width + 7) / 8 bytes: row 0 is the line's top, bit 7 of a row's first
 *   byte its leftmost column, a set bit is drawn in the colour.
 * </pre>
 * The first glyph is drawn for every character the file does not hold. A line is lineHeight
 * pixels high, lines of one text are lineHeight + lineSpacing apart. All glyphs are put into one
 * transparent image at load, and each is drawn from it with drawRegion.
 */
public final class BitmapFont {
	public int ascent;
	public int descent;
	public int lineHeight;
	public int lineSpacing;

	private Image glyphImage;
	/** Per glyph: its column in glyphImage, bitmap width and advance. */
	private int[] glyphX;
	private int[] widths;
	private int[] advances;
	/** Glyph index by character code, up to the largest code in the file. */
	private int[] glyphIndex;

	private boolean clipEnabled;
	private int clipX, clipY, clipWidth, clipHeight;

	public BitmapFont(DataInputStream in) {
		try {
			ascent = in.readUnsignedByte();
			descent = in.readUnsignedByte();
			lineHeight = in.readUnsignedByte();
			lineSpacing = in.readUnsignedByte();
			// The file's colour has no alpha. Full opacity is forced so set bits show, while unset
			// pixels stay 0 and transparent.
			int colour = 0xFF000000 | in.readInt();
			int count = in.readUnsignedShort();
			char[] chars = new char[count];
			byte[][] rows = new byte[count][];
			glyphX = new int[count];
			widths = new int[count];
			advances = new int[count];
			int imageWidth = 0;
			int maxChar = 0;
			for (int i = 0; i < count; i++) {
				chars[i] = in.readChar();
				advances[i] = in.readUnsignedByte();
				widths[i] = in.readUnsignedByte();
				// Each row is padded to whole bytes: width 10 takes 2 bytes a row, so lineHeight
				// 12 gives 24 bytes.
				rows[i] = new byte[lineHeight * ((widths[i] + 7) / 8)];
				in.readFully(rows[i]);
				// Glyphs are packed left to right in one strip, and a zero-width glyph takes no
				// columns.
				glyphX[i] = imageWidth;
				imageWidth += widths[i];
				if (chars[i] > maxChar) {
					maxChar = chars[i];
				}
			}
			in.close();
			// Sized by the largest code. Lower codes the file lacks keep index 0, the first glyph,
			// and glyph() catches higher ones.
			glyphIndex = new int[maxChar + 1];
			// At least one column, so the image has a positive width even when every glyph is
			// zero-wide.
			int[] rgb = new int[Math.max(imageWidth, 1) * lineHeight];
			// Runs backwards so that when a character appears twice, its first glyph wins the
			// index.
			for (int i = count - 1; i >= 0; i--) {
				glyphIndex[chars[i]] = i;
				int rowBytes = (widths[i] + 7) / 8;
				for (int y = 0; y < lineHeight; y++) {
					for (int x = 0; x < widths[i]; x++) {
						if ((rows[i][y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0) {
							// The row stride is the whole strip's width, not the glyph's.
							rgb[y * imageWidth + glyphX[i] + x] = colour;
						}
					}
				}
			}
			glyphImage = Image.createRGBImage(rgb, Math.max(imageWidth, 1), lineHeight, true);
		} catch (IOException e) {
			// The fonts ship with the game, so an unreadable one is a broken build.
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Draws text, '\n' starting a new line, with a MIDP anchor: LEFT, HCENTER or RIGHT applies to
	 * each line; TOP (or none) puts the first line's top at y, BOTTOM the last line's bottom.
	 */
	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		// n newlines make n + 1 lines, and a trailing newline leaves an empty last line.
		int count = 1;
		for (int i = text.length() - 1; i >= 0; i--) {
			if (text.charAt(i) == '\n') {
				count++;
			}
		}
		// With a height of 0, VCENTER centres the block on y.
		int top = blockTop(y, 0, count, anchor);
		// The caller's clip is saved and restored, because the font region only narrows it.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		if (clipEnabled) {
			g.clipRect(clipX, clipY, clipWidth, clipHeight);
		}
		int start = 0;
		for (int i = 0; i < count; i++) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			drawLine(g, text, start, end, x, top, anchor);
			top += lineHeight + lineSpacing;
			start = end + 1;
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Draws text word-wrapped to a box width wide from x. Lines go left at x, right at x + width,
	 * or centred with HCENTER; vertically TOP starts at y, BOTTOM ends the last line at y, and
	 * VCENTER (anchor 3) centres the lines in height. Lines that do not fit in height are left out.
	 */
	public final void drawWrapped(Graphics g, String text, int x, int y, int width, int height, int anchor) {
		String[] lines = new TextBlock(text, width, 0, 0, null, true, this).lines;
		int count = lines.length;
		// Keeps the most lines that fit. With lineHeight 10 and lineSpacing 2, a height of 34
		// holds 3 lines (2 * 12 + 10).
		while (count > 0 && (count - 1) * (lineHeight + lineSpacing) + lineHeight > height) {
			count--;
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			x += width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x += width;
		}
		int top = blockTop(y, height, count, anchor);
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		if (clipEnabled) {
			g.clipRect(clipX, clipY, clipWidth, clipHeight);
		}
		for (int i = 0; i < count; i++) {
			drawLine(g, lines[i], 0, lines[i].length(), x, top + i * (lineHeight + lineSpacing), anchor);
		}
		g.setClip(cx, cy, cw, ch);
	}

	/** The width in pixels of the widest line of the text (the sum of its characters' advances). */
	public final int stringWidth(char[] text) {
		int widest = 0;
		int width = 0;
		for (int i = 0; i < text.length; i++) {
			if (text[i] == '\n') {
				width = 0;
			} else {
				width += charWidth(text[i]);
			}
			if (width > widest) {
				widest = width;
			}
		}
		return widest;
	}

	/** While enabled, drawString and drawWrapped draw only inside the region (and the clip of g). */
	public final void setClipRegion(boolean enabled, int x, int y, int width, int height) {
		clipEnabled = enabled;
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	/** The advance of one character, for TextBlock's wrapping. */
	final int charWidth(char c) {
		return advances[glyph(c)];
	}

	private int glyph(char c) {
		return c < glyphIndex.length ? glyphIndex[c] : 0;
	}

	private int blockTop(int y, int height, int count, int anchor) {
		// Spacing goes only between lines: 3 lines of 10 with spacing 2 are 34 high.
		int blockHeight = count * (lineHeight + lineSpacing) - lineSpacing;
		if ((anchor & Graphics.BOTTOM) != 0) {
			return y - blockHeight;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			return y + (height - blockHeight) / 2;
		}
		return y;
	}

	private void drawLine(Graphics g, String text, int start, int end, int x, int top, int anchor) {
		if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
			int width = 0;
			for (int i = start; i < end; i++) {
				width += charWidth(text.charAt(i));
			}
			// RIGHT moves the pen back by the line's full advance width, HCENTER by half of it.
			x -= (anchor & Graphics.RIGHT) != 0 ? width : width / 2;
		}
		for (int i = start; i < end; i++) {
			int glyph = glyph(text.charAt(i));
			// Zero-width glyphs such as a space only advance the pen.
			if (widths[glyph] > 0) {
				g.drawRegion(glyphImage, glyphX[glyph], 0, widths[glyph], lineHeight, Sprite.TRANS_NONE, x, top,
						Graphics.TOP | Graphics.LEFT);
			}
			x += advances[glyph];
		}
	}
}
