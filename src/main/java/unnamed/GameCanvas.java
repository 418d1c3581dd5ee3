package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.Pinball;

/**
 * The canvas base: the hooks the game implements, and the online high-score client with its screen
 * (screen state 99), which covers the canvas and takes its keys while it is shown.
 *
 * The client speaks plain HTTP to URL_HS_ONLINE (text, one answer line per "\n"):
 * - submit: POST, form body name=NAME&score=SCORE&max=N; the answer is the rank (1-based, 0 when
 *   the score is not among the server's best N) and a line of text to show.
 * - fetch: GET; the answer is the table, best first, one "SCORE NAME" line per entry.
 * Both block, so the game calls them on a thread of their own.
 */
public abstract class GameCanvas extends Canvas {
	/** The online screen's mode (beyond GameScreen's, which draws nothing in it) for the fetched table. */
	private static final int TABLE = 12;
	public boolean redrawRequested;
	/** Owns the online screen; made by setServerUrl. */
	public ScreenOwner onlineClient;
	private String serverUrl;
	/** The table of the last fetch, {name, score} per row, best first; null when it failed. */
	String[][] table;

	public abstract Image getBackgroundImage();
	public abstract Image getOverlayImage();
	public abstract void returnToMenu();

	/**
	 * While the screen state is 99, draws the online screen and takes the frame's keys, and is
	 * true: the game then paints nothing else.
	 */
	public final boolean paintOverlay(Graphics g) {
		PinballCanvas game = PinballCanvas.instance;
		// The online screen exists only after setServerUrl, and it shows only while the game's
		// screen state is 99.
		if (onlineClient == null || game.screenState != 99) {
			return false;
		}
		GameScreen screen = onlineClient.screen;
		switch (screen.screenMode) {
		case 7:
			// 131072 is the right soft key, which closes the score panel.
			if (Keys.wasPressed(131072)) {
				close();
			}
			break;
		case 9:
			// Any key.
			if (Keys.wasPressed(-1)) {
				close();
			}
			break;
		case 11:
			// Up or down flips the choice between option 0 and option 1.
			if (Keys.wasPressed(1 | 2)) {
				screen.selected = 1 - screen.selected;
			} else if (Keys.wasPressed(65536 | 1048576)) {
				if (screen.selected == 1) {
					// Option 1 leaves the online screen for screen state 10 and puts the
					// connecting message back behind it.
					screen.setMode(8);
					game.setScreenState((byte) 10);
				} else if (table == null) {
					screen.setMode(9);
				} else {
					// The table always opens at its first row.
					game.listScroll = 0;
					screen.setMode(TABLE);
				}
			} else if (Keys.wasPressed(131072)) {
				close();
			}
			break;
		case TABLE:
			// visibleRows is the row count paintTable showed.
			if (Keys.wasPressed(1) && game.listScroll > 0) {
				game.listScroll--;
			} else if (Keys.wasPressed(2) && game.visibleRows + game.listScroll < table.length) {
				game.listScroll++;
			} else if (Keys.wasPressed(131072)) {
				screen.setMode(11);
			}
			break;
		default:
			break;
		}
		// The mode is tested after the keys, so a mode chosen on this frame is drawn on this
		// frame.
		if (screen.screenMode == TABLE) {
			game.menu.paintTable(g, table);
		} else {
			screen.renderState(g);
		}
		// The overlay image goes on last, over both the table and the panels.
		Image overlay = getOverlayImage();
		if (overlay != null) {
			g.drawImage(overlay, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		return true;
	}

	/** Ends the online screen: it rests on the connecting message, and the menu comes back. */
	private void close() {
		onlineClient.screen.setMode(8);
		returnToMenu();
	}

	public final boolean isSuspended() {
		return !isShown();
	}

	/** Keeps the server's URL (URL_HS_ONLINE) and turns online high scores on. */
	public final void setServerUrl(String url) {
		serverUrl = url;
		Layout.onlineEnabled = true;
		onlineClient = new ScreenOwner(this, Pinball.pinball);
	}

	/**
	 * Submits a score under the initials last entered when it placed in the local list, else
	 * "AAA", for a place among the server's best maxEntries, and shows the answer: the score
	 * panel (mode 7), or the error dialog (mode 9). Blocks on HTTP.
	 */
	public final void submitScore(int score, int maxEntries) {
		PinballCanvas game = PinballCanvas.instance;
		GameScreen screen = onlineClient.screen;
		screen.setMode(8);
		// The entered initials are used only when the score placed in the local list.
		String name = game.newHighScore ? game.initials.toString() : "AAA";
		try {
			// A short or non-numeric answer throws here and ends in the error dialog.
			String[] answer = request("name=" + encode(name) + "&score=" + score + "&max=" + maxEntries);
			screen.rank = Integer.parseInt(answer[0]);
			screen.title = answer[1];
			screen.name = name;
			screen.score = score;
			screen.setMode(7);
		} catch (Exception e) {
			fail(e);
			screen.setMode(9);
		}
	}

	/**
	 * Fetches the server's table into the client; on a failure the table is null and the error
	 * dialog's lines are set. The caller then shows the result panel (mode 11), whose online
	 * option shows the table, or the error dialog (mode 9). Blocks on HTTP.
	 */
	public final void fetchHighScores() {
		GameScreen screen = onlineClient.screen;
		screen.setMode(8);
		screen.selected = 0;
		// The table is cleared before the request, so any failure leaves it null.
		table = null;
		try {
			String[] rows = request(null);
			// Each row splits at its first space: the score before it, the name after it. For
			// example, "50000 ABC" becomes {"ABC", "50000"}. A row without a space throws, and the
			// whole fetch counts as failed.
			String[][] fetched = new String[rows.length][2];
			for (int i = 0; i < rows.length; i++) {
				int space = rows[i].indexOf(' ');
				fetched[i][0] = rows[i].substring(space + 1);
				fetched[i][1] = rows[i].substring(0, space);
			}
			table = fetched;
		} catch (Exception e) {
			fail(e);
		}
	}

	/** The error dialog's lines (mode 9): the failure's text. */
	private void fail(Exception e) {
		e.printStackTrace();
		GameScreen screen = onlineClient.screen;
		// An exception without a message shows its class text instead.
		screen.lines = new String[] { e.getMessage() != null ? e.getMessage() : e.toString() };
		screen.x = PinballCanvas.instance.margin;
	}

	/** A GET (form null) or a POST of the form to the server; the answer's lines. */
	private String[] request(String form) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(serverUrl);
		InputStream in = null;
		try {
			if (form != null) {
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.openOutputStream();
				// The name was percent-encoded, so the form is plain ASCII.
				out.write(form.getBytes());
				out.close();
			}
			int status = connection.getResponseCode();
			// Any status but 200 becomes an IOException, and its text, such as "HTTP 404", is what
			// the dialog shows.
			if (status != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + status);
			}
			in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Reads one byte at a time until the stream ends (-1).
			for (int c = in.read(); c >= 0; c = in.read()) {
				bytes.write(c);
			}
			String text = new String(bytes.toByteArray(), "UTF-8");
			Vector lines = new Vector();
			// Splits at '\n'. A final newline adds no empty line: "a\nb\n" gives {"a", "b"}, while
			// "a\n\nb" keeps the empty middle line. Any '\r' stays in the line.
			for (int start = 0, end; start < text.length(); start = end + 1) {
				end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				lines.addElement(text.substring(start, end));
			}
			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		} finally {
			if (in != null) {
				in.close();
			}
			connection.close();
		}
	}

	/** Form-encodes a name: letters and digits stay, any other character is %XX. */
	private static String encode(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9') {
				b.append(c);
			} else {
				// Two hex digits from the character's low byte. For example, a space (0x20)
				// becomes "%20".
				b.append('%').append("0123456789ABCDEF".charAt(c >> 4 & 15)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return b.toString();
	}
}
