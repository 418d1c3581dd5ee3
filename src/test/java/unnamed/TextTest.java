/*
 * Checks the bitmap fonts and text layout that the game's screens draw with. A one-time setup
 * boots the emulator device and loads three font resources, which every test shares. The tests
 * measure strings, wrap and page TextBlock contents, drive scrolling through the key state, and
 * draw into an off-screen image whose pixels are scanned to see where ink lands. The scroll helper
 * holds the Keys class lock while it presses a key, updates the keys, scrolls and clears the key,
 * so the game's painter thread cannot run a frame in the middle of those steps.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The fonts, wrapping, paging and scrolling that every screen's text rests on. */
public class TextTest {
	private static BitmapFont small, orange, white;

	@BeforeClass
	public static void boot() {
		Emulator.canvas(); // Image needs the emulator's device
		small = load("/res/font.ssf");
		orange = load("/res/res_3d/font_orange.ssf");
		white = load("/res/res_3d/font_white.ssf");
	}

	private static BitmapFont load(String path) {
		return new BitmapFont(new DataInputStream(TextTest.class.getResourceAsStream(path)));
	}

	@Test
	public void fontsLoadAndMeasure() {
		for (BitmapFont f : new BitmapFont[] { small, orange, white }) {
			assertEquals(f.ascent + f.descent, f.lineHeight);
			int a = f.stringWidth("A".toCharArray());
			assertTrue(a > 0);
			assertEquals(2 * a, f.stringWidth("AA".toCharArray()));
			assertEquals(3 * a, f.stringWidth("AA\nAAA\nA".toCharArray()));
			assertTrue("a missing character takes room", f.stringWidth("\u20ac".toCharArray()) > 0);
		}
		// The HUD strip is 27 pixels high, so two small-font lines plus one pixel must fit in it.
		assertTrue("two HUD lines fit its 27 pixels", 1 + 2 * small.lineHeight <= 27);
	}

	@Test
	public void wrapsToWidthAndAtNewlines() {
		int w = small.stringWidth("aaa bbb".toCharArray());
		// A width of exactly "aaa bbb" breaks before "ccc", and the two spaces between the words
		// leave no empty line, while "\n\n" yields an empty line.
		assertArrayEquals(new String[] { "aaa bbb", "ccc", "", "d" },
				new TextBlock("aaa bbb  ccc\n\nd", w, 11, 2, null, true, small).lines);
		assertArrayEquals("a word wider than the line is cut", new String[] { "abc", "def", "g" },
				new TextBlock("abcdefg", small.stringWidth("abc".toCharArray()), 11, 2, null, true, small).lines);
		// With wrapping off and no font, the width of 1 is never applied, and each array element
		// is split only at its newlines.
		assertArrayEquals("one paragraph per element, no wrap", new String[] { "x y z", "1", "2" },
				new TextBlock(new String[] { "x y z", "1\n2" }, 1, 11, 2, null, false, null).lines);
	}

	@Test
	public void pagesAndScrollLimits() {
		String[] five = { "1", "2", "3", "4", "5" };
		// Five lines, two to a page: the calls move scrollIndex 0 to 2 to 4 and return false, and
		// the next call returns true without moving.
		TextBlock pages = new TextBlock(five, 100, 11, 2, null, false, null);
		assertFalse(pages.pager.nextPage());
		assertEquals(2, pages.scrollIndex);
		assertFalse(pages.pager.nextPage());
		assertTrue("the last page was shown", pages.pager.nextPage());
		assertEquals(4, pages.scrollIndex);
		assertTrue(new TextBlock("short", 100, 11, 2, null, false, null).pager.nextPage());

		TextBlock tb = new TextBlock(five, 100, 11, 3, null, false, null);
		// Five lines with three visible give 5 - 3 + 1 = 3 top positions, and one line still gives
		// one.
		assertEquals("scroll positions", 3, tb.lineCount);
		assertEquals(1, new TextBlock("short", 100, 11, 3, null, false, null).lineCount);
		scroll(tb, Emulator.UP, 1);
		assertEquals(0, tb.scrollIndex);
		for (int i = 0; i < 3; i++) {
			scroll(tb, Emulator.DOWN, 1);
		}
		assertEquals(2, tb.scrollIndex);
		scroll(tb, Emulator.UP, 1);
		assertEquals(1, tb.scrollIndex);
		// From 1, a step of 5 clamps at 0, just as three downward steps from 0 stopped at 2.
		scroll(tb, Emulator.UP, 5);
		assertEquals(0, tb.scrollIndex);
	}

	/** One frame with the key pressed, while the game's painter waits at Keys.update. */
	private static void scroll(TextBlock tb, int key, int step) {
		synchronized (Keys.class) {
			long end = System.currentTimeMillis() + 500;
			// Waits up to 500 ms for a thread that is BLOCKED with its top frame in Keys, that is,
			// held up on this lock, so the key press falls within one of its frames.
			while (System.currentTimeMillis() < end && !Thread.getAllStackTraces().entrySet().stream()
					.anyMatch(e -> e.getKey().getState() == Thread.State.BLOCKED && e.getValue().length > 0
							&& e.getValue()[0].getClassName().equals("unnamed.Keys"))) {
				Emulator.sleep(5);
			}
			Keys.pressKey(key);
			Keys.update();
			tb.scroll((byte) step);
			Keys.clearKey(1 | 2);
		}
	}

	@Test
	public void drawsWithAnchorsClipAndFit() {
		int w = white.stringWidth("I".toCharArray()), h = white.lineHeight;
		Image img = Image.createImage(240, 330);
		Graphics g = img.getGraphics();
		clear(img);
		white.drawString(g, "I", 100, 50, Graphics.LEFT | Graphics.TOP);
		assertInkWithin(img, 100, 50, 100 + w, 50 + h);
		clear(img);
		white.drawString(g, "I\nI", 100, 50, Graphics.RIGHT | Graphics.BOTTOM);
		// A right-bottom anchor puts both lines, the line spacing included, above and to the left
		// of (100, 50).
		assertInkWithin(img, 100 - w, 50 - 2 * h - white.lineSpacing, 100, 50);

		clear(img);
		white.setClipRegion(true, 0, 0, 100, 330);
		white.drawString(g, "IIII", 98, 0, 0);
		white.setClipRegion(false, 0, 0, 0, 0);
		// The font clip ends at x 100, so of the four glyphs drawn from x 98 only columns 98 and
		// 99 take ink.
		assertInkWithin(img, 98, 0, 100, h);
		assertEquals("the caller's clip is kept", 240, g.getClipWidth());

		clear(img);
		int aw = white.stringWidth("aa".toCharArray());
		// The box is one pixel too short for two lines, so only the first "aa" is drawn.
		white.drawWrapped(g, "aa aa aa", 20, 0, aw, 2 * h + white.lineSpacing - 1, 0x14);
		assertInkWithin(img, 20, 0, 20 + aw, h);
		clear(img);
		white.drawWrapped(g, "aa", 20, 100, 3 * aw, 2 * h, 0x18);
		// Ink falls only in the rightmost aw of the 3*aw-wide box.
		assertInkWithin(img, 20 + 2 * aw, 100, 20 + 3 * aw, 100 + h);

		clear(img);
		orange.drawString(g, "Select", 2, 320 - 2 + 7, 0x24); // MenuScreen.drawSoftKeys
		assertInkWithin(img, 2, 300, 240, 320);
	}

	private static void clear(Image img) {
		Graphics g = img.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
	}

	/** Something is drawn, and only inside [x0, x1) x [y0, y1). */
	private static void assertInkWithin(Image img, int x0, int y0, int x1, int y1) {
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		boolean ink = false;
		for (int i = 0; i < rgb.length; i++) {
			// Alpha is masked off, so any pixel that is not black after clear counts as ink.
			if ((rgb[i] & 0xFFFFFF) != 0) {
				int x = i % img.getWidth(), y = i / img.getWidth();
				assertTrue("ink at " + x + "," + y, x >= x0 && x < x1 && y >= y0 && y < y1);
				ink = true;
			}
		}
		assertTrue("something drawn", ink);
	}
}
