package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text cut into lines: at each '\n' (a String[] gives one paragraph per element) and, when wrap,
 * at word breaks so each line fits width, measured with the bitmap font (or the lcdui font when
 * there is none). rows lines show at once, lineHeight apart, from scrollIndex on.
 */
public final class TextBlock {
	public String[] lines = new String[0];
	/** The first line shown. */
	public int scrollIndex;
	/** The number of scroll positions: the first shown line runs from 0 to lineCount - 1. */
	public int lineCount;
	public Pager pager = new Pager();

	private int width;
	private int lineHeight;
	private int rows;
	private Font font;
	private BitmapFont bitmapFont;
	private byte align;
	private int color;

	public TextBlock(String text, int width, int lineHeight, int rows, Font font, boolean wrap, BitmapFont bitmapFont) {
		this(new String[] { text }, width, lineHeight, rows, font, wrap, bitmapFont);
	}

	public TextBlock(String[] text, int width, int lineHeight, int rows, Font font, boolean wrap, BitmapFont bitmapFont) {
		this.width = width;
		this.lineHeight = lineHeight;
		this.rows = rows;
		this.font = font;
		this.bitmapFont = bitmapFont;
		Vector out = new Vector();
		for (int i = 0; i < text.length; i++) {
			int start = 0;
			int end;
			do {
				// A '\n' at the end of the text gives an empty last line: "a\n" gives "a" and "".
				end = text[i].indexOf('\n', start);
				String paragraph = text[i].substring(start, end < 0 ? text[i].length() : end);
				if (wrap) {
					wrap(paragraph, out);
				} else {
					out.addElement(paragraph);
				}
				start = end + 1;
			} while (end >= 0);
		}
		lines = new String[out.size()];
		out.copyInto(lines);
		// There is at least one scroll position even when the text fits. 12 lines in 10 rows give
		// 3 (scrollIndex 0 to 2), and 5 lines give 1.
		lineCount = Math.max(1, lines.length - rows + 1);
	}

	/**
	 * align: 0 left at x, 1 right at x + width, 3 centred in width. The colours are for the
	 * lcdui font only: the text takes textColor when it is above 0, else color. Shadow is unused.
	 */
	public final void setStyle(byte align, int color, int textColor, int shadow) {
		this.align = align;
		// A textColor of 0 or below falls back to color.
		this.color = textColor > 0 ? textColor : color;
	}

	/** Draws the rows lines from scrollIndex, the first with its top at y. */
	public final void draw(Graphics g, int x, int y) {
		int anchor = Graphics.TOP | Graphics.LEFT;
		if (align == 1) {
			anchor = Graphics.TOP | Graphics.RIGHT;
			// With the RIGHT anchor, the line's right edge ends at x + width.
			x += width;
		} else if (align == 3) {
			anchor = Graphics.TOP | Graphics.HCENTER;
			x += width / 2;
		}
		int end = Math.min(scrollIndex + rows, lines.length);
		for (int i = scrollIndex; i < end; i++) {
			if (bitmapFont != null) {
				bitmapFont.drawString(g, lines[i], x, y, anchor);
			} else {
				g.setFont(font);
				g.setColor(color);
				g.drawString(lines[i], x, y, anchor);
			}
			y += lineHeight;
		}
	}

	/** Up (key mask 1) and down (2) move the first shown line by step, within 0 to lineCount - 1. */
	public final void scroll(byte step) {
		if (Keys.wasPressed(1) && scrollIndex > 0) {
			scrollIndex = Math.max(0, scrollIndex - step);
		}
		if (Keys.wasPressed(2) && scrollIndex < lineCount - 1) {
			scrollIndex = Math.min(lineCount - 1, scrollIndex + step);
		}
	}

	/** Splits one paragraph into lines of at most width, at spaces, or inside a word too long. */
	private void wrap(String text, Vector out) {
		int length = text.length();
		int start = 0;
		while (true) {
			int lineWidth = 0;
			int lastSpace = -1;
			int i = start;
			for (; i < length; i++) {
				char c = text.charAt(i);
				int w = bitmapFont != null ? bitmapFont.charWidth(c) : font.charWidth(c);
				// Spaces count toward the width but never cause a break themselves.
				if (c == ' ') {
					lastSpace = i;
				} else if (lineWidth + w > width && i > start) {
					break;
				}
				lineWidth += w;
			}
			if (i == length) {
				out.addElement(text.substring(start));
				return;
			}
			// The break goes at the last space after start, else inside the word. With width 30
			// and 10-pixel letters, "abcdef" gives "abc" and "def".
			int end = lastSpace > start ? lastSpace : i;
			int cut = end;
			// Spaces just before the break are left off the line.
			while (cut > start && text.charAt(cut - 1) == ' ') {
				cut--;
			}
			out.addElement(text.substring(start, cut));
			start = end;
			// The break is at a non-space character, so this stops before the end.
			while (text.charAt(start) == ' ') {
				start++;
			}
		}
	}

	public final class Pager {
		/**
		 * Shows the next page of rows lines; true when the page shown was already the last one
		 * (the block then stays on it).
		 */
		public final boolean nextPage() {
			if (scrollIndex + rows >= lines.length) {
				return true;
			}
			scrollIndex += rows;
			return false;
		}
	}
}
