package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import game.Pinball;
import highscores.HighScoreServer;

/** Scores go to the stand-in server after a game, and the menu's High scores shows its table. */
public class OnlineHighScoresTest {
	private final PinballCanvas c = Emulator.canvas();

	@Test
	public void submittedScoresComeBackInTheMenusTable() throws Exception {
		// Port 0; the port actually bound is read back from the server's address below.
		HttpServer server = HighScoreServer.start(0, "/highscores");
		try {
			Emulator.toMenu();
			c.setServerUrl("http://localhost:" + server.getAddress().getPort() + "/highscores");
			// Two games: the first placed locally under the initials entered, the second did not.
			gameOver(2500000, true, "BOB");
			// Screen mode 7 is the client's score panel after the submit.
			Emulator.waitFor("score panel", 10000, () -> c.onlineClient.screen.screenMode == 7);
			assertEquals(1, c.onlineClient.screen.rank);
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.waitFor("menu", 5000, () -> c.screenState == 2);
			gameOver(3100000, false, "BOB");
			Emulator.waitFor("score panel", 10000, () -> c.onlineClient.screen.screenMode == 7);
			assertEquals(1, c.onlineClient.screen.rank);
			// The 3100000 game outranks the 2500000 one, out of two entries.
			assertEquals("RANK 1 OF 2", c.onlineClient.screen.title);
			Emulator.press(Emulator.RIGHT_SOFT);

			openHighScores();
			// The unplaced game is listed as AAA, not under the initials set for it.
			assertArrayEquals(new String[][] { { "AAA", "3100000" }, { "BOB", "2500000" } }, c.table);
			Emulator.press(Emulator.FIRE);
			Emulator.waitFor("table", 5000, () -> c.onlineClient.screen.screenMode == 12);
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.waitFor("result panel", 5000, () -> c.onlineClient.screen.screenMode == 11);
			Emulator.press(Emulator.RIGHT_SOFT);
			Emulator.waitFor("menu", 5000, () -> c.screenState == 2);

			// The server stopped: the submit and the table each end on the error dialog, then the menu.
			server.stop(0);
			// With the server stopped, the submit ends on the error dialog, screen mode 9.
			gameOver(10, false, "BOB");
			Emulator.waitFor("error dialog", 10000, () -> c.onlineClient.screen.screenMode == 9);
			Emulator.press(Emulator.FIRE);
			Emulator.waitFor("menu", 5000, () -> c.screenState == 2);
			openHighScores();
			// A failed fetch leaves the table null.
			assertNull(c.table);
			Emulator.press(Emulator.FIRE);
			Emulator.waitFor("error dialog", 5000, () -> c.onlineClient.screen.screenMode == 9);
			// Left closes the error dialog as well as fire.
			Emulator.press(Emulator.LEFT);
			Emulator.waitFor("menu", 5000, () -> c.screenState == 2);
		} finally {
			server.stop(0);
			// The canvas is shared by every test in the JVM, so online use is turned off for the
			// rest.
			Layout.onlineEnabled = false;
		}
	}


	/** The end of a game with an online URL: the canvas shows screen 3 (the loading screen, then the submit). */
	private void gameOver(int score, boolean placed, String initials) throws Exception {
		c.lastScore = score;
		c.newHighScore = placed;
		c.initials = new StringBuffer(initials);
		Method showScreen = PinballCanvas.class.getDeclaredMethod("showScreen", byte.class);
		showScreen.setAccessible(true);
		// Runs showScreen on the display's serial thread rather than the test thread; a reflection
		// error is only printed.
		Display.getDisplay(Pinball.pinball).callSerially(() -> {
			try {
				showScreen.invoke(c, (byte) 3);
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		});
		// 99 is the screen the online client draws.
		Emulator.waitFor("online screen", 10000, () -> c.screenState == 99);
	}

	/** The menu's High scores: the fetch, then the result panel. */
	private void openHighScores() {
		Emulator.toMenu();
		Emulator.waitFor("High scores row", 5000, () -> {
			if (c.menu.selectedRow == 1) {
				return true;
			}
			Emulator.press(Emulator.DOWN);
			return false;
		});
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor("result panel", 10000, () -> c.screenState == 99 && c.onlineClient.screen.screenMode == 11);
	}
}
