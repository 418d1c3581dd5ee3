/*
 * Walks the main menu's screens by keys on the booted emulator and checks the canvas fields each
 * key changes. Two checks go past the keys by reflection: reloading the saved settings and drawing
 * a panel directly. One more checks PreferenceStore's record listeners.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The main menu, help, about, settings and the local high scores, by keys. */
public class MenusTest {
	private final PinballCanvas c = Emulator.canvas();

	/** From the main menu, opens entry row and waits for its screen. */
	private void open(int row, int screen) {
		Emulator.openMenuEntry(row);
		Emulator.waitFor("screen " + screen, 5000, () -> c.screenState == screen);
	}

	private void back() {
		Emulator.press(Emulator.RIGHT_SOFT);
		// Phase 1 is where the menu takes keys again, so the presses that follow are not sent too
		// early.
		Emulator.waitFor("the menu", 5000, () -> c.screenState == 2 && c.selectPhase == 1);
	}

	@Test
	public void upAndDownMoveOverEveryEntry() {
		Emulator.toMenu();
		while (c.menu.selectedRow != 0) {
			Emulator.press(Emulator.UP);
		}
		// rows[0] is the start, row 0; seven DOWN presses give 1 to 6 and then wrap back to 0, so
		// the menu has seven entries.
		int[] rows = new int[8];
		for (int i = 1; i < rows.length; i++) {
			Emulator.press(Emulator.DOWN);
			rows[i] = c.menu.selectedRow;
		}
		assertArrayEquals("More games is listed (URL_ECAP_GMG is set)", new int[] { 0, 1, 2, 3, 4, 5, 6, 0 }, rows);
		// UP from row 0 wraps to the last entry, 6.
		Emulator.press(Emulator.UP);
		assertEquals(6, c.menu.selectedRow);
	}

	@Test
	public void helpAndAboutScrollAndGoBack() {
		open(2, 7);
		Emulator.waitFor("the help panel", 5000, () -> c.helpPhase == 1);
		assertTrue("more lines than the panel shows", c.helpText.lineCount > 1);
		// Already at the top, UP leaves the scroll at 0.
		Emulator.press(Emulator.UP);
		assertEquals(0, c.helpText.scrollIndex);
		Emulator.press(Emulator.DOWN);
		assertEquals(1, c.helpText.scrollIndex);
		back();

		open(5, 8);
		Emulator.waitFor("the about panel", 5000, () -> c.aboutPhase == 1);
		assertTrue("the .jad's version", Arrays.asList(c.aboutText.lines).contains("1.0.0"));
		back();
	}

	@Test
	public void settingsToggleSoundAndCycleTheCameraTypeKeptInTheRecordStore() throws Exception {
		open(3, 12);
		Emulator.waitFor("the settings panel", 5000, () -> c.settingsPhase == 1);
		boolean sound = c.soundOn;
		// The cursor starts on the sound row, so FIRE flips it.
		Emulator.press(Emulator.FIRE);
		assertNotEquals(sound, c.soundOn);
		Emulator.press(Emulator.DOWN);
		int type = c.cameraMode;
		Emulator.press(Emulator.FIRE);
		// Each FIRE moves to the next of five camera types, wrapping from 4 back to 0.
		assertEquals((type + 1) % 5, c.cameraMode);
		back();

		// The next start reads the camera type back from the record store.
		int saved = c.cameraMode;
		// Clearing the field first shows that loadSettings, a private method called by reflection,
		// restored the saved value.
		c.cameraMode = 0;
		Method load = PinballCanvas.class.getDeclaredMethod("loadSettings");
		load.setAccessible(true);
		load.invoke(c);
		assertEquals(saved, c.cameraMode);

		// Rewriting a kept value leaves no listener on the record store.
		PreferenceStore store = new PreferenceStore();
		store.open("listeners");
		for (int i = 0; i < 3; i++) {
			// Three writes of the same key; then reflection reaches the private record store and
			// its recordListeners Vector, which must be empty.
			store.putValue("key", "" + i);
		}
		Field field = PreferenceStore.class.getDeclaredField("store");
		field.setAccessible(true);
		Object records = field.get(store);
		field = records.getClass().getDeclaredField("recordListeners");
		field.setAccessible(true);
		assertEquals(0, ((Vector) field.get(records)).size());
		store.close();
	}

	@Test
	public void panelEdgesTakeTheirOwnColumnOfTheImage() throws Exception {
		// Three 10-pixel columns, red, green and blue, fill a 30 by 30 image.
		Image image = Image.createImage(30, 30);
		Graphics g = image.getGraphics();
		int[] colors = { 0xFF0000, 0x00FF00, 0x0000FF };
		for (int i = 0; i < 3; i++) {
			g.setColor(colors[i]);
			g.fillRect(i * 10, 0, 10, 30);
		}
		Image screen = Image.createImage(60, 60);
		Method draw = MenuScreen.class.getDeclaredMethod("drawPanel", Graphics.class, Image.class, int.class, int.class, int.class,
				int.class, int.class, int.class, int.class);
		draw.setAccessible(true);
		// drawPanel is static, so it is invoked with null as its receiver.
		draw.invoke(null, screen.getGraphics(), image, 0, 0, 60, 60, 0, 0, 0);
		int[] row = new int[60];
		// Samples row 30 at x 5, 30 and 55: the left edge, the middle and the right edge must show
		// the first, second and third column.
		screen.getRGB(row, 0, 60, 0, 30, 60, 1);
		assertArrayEquals(colors, new int[] { row[5] & 0xFFFFFF, row[30] & 0xFFFFFF, row[55] & 0xFFFFFF });
	}

	@Test
	public void localHighScoresListAndScrollWhileRowsRemain() {
		open(1, 10);
		Emulator.waitFor("the list panel", 5000, () -> c.listPhase == 1);
		// The bottom of the default list is AAA at the lowest threshold.
		assertEquals("AAA", c.highScoreNames[7]);
		assertEquals(c.scoreThresholds[7], c.highScores[7]);
		for (int i = 0; i < 8; i++) {
			Emulator.press(Emulator.DOWN);
		}
		// Eight DOWN presses stop once the last of eight rows is visible, so listScroll plus
		// visibleRows is 8 however many presses are left over.
		assertEquals("scrolled to the last rows", 8, c.listScroll + c.visibleRows);
		Emulator.press(Emulator.UP);
		assertEquals(7, c.listScroll + c.visibleRows);
		back();
	}
}
