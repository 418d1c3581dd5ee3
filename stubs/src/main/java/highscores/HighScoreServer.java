/*
 * STAND-IN: this is a stand-in for the game's online high-score server, which is not part of this
 * project. It keeps the scores submitted to it in memory and answers the table, speaking what
 * GameCanvas's client sends. Java SE; compiled by the same build, not packed into the game's jar.
 *
 * Start: java -cp target/classes highscores.HighScoreServer [port [path]]
 * (port 8642 and path /highscores unless given), then URL_HS_ONLINE is http://localhost:8642/highscores
 *
 * Protocol (plain HTTP, text/plain UTF-8, one answer line per "\n"):
 *   Submit: POST <path>, form body  name=<initials>&score=<score>&max=<n>
 *           The server keeps only its best n scores. A score ties below the equal scores it finds.
 *           Answer 200:  <rank>\n<message>\n   rank is 1-based in the table, 0 when the score is
 *           not among the best n (then it is not kept); the message is the text the game shows.
 *   Fetch:  GET <path>
 *           Answer 200: one line per kept score, best first:  <score> <name>\n  (the name is the
 *           rest of the line and may hold spaces); an empty table is an empty body.
 *   A submit without a whole number score answers 400; other methods answer 405.
 */
package highscores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HighScoreServer {
	/** The kept scores, best first: {name, score}. */
	private final List<Object[]> table = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		String path = args.length > 1 ? args[1] : "/highscores";
		HttpServer server = start(port, path);
		System.out.println("High-score stand-in on http://localhost:" + server.getAddress().getPort() + path);
	}

	/** Starts a server on localhost (port 0 takes a free one); stop it with stop(0). */
	public static HttpServer start(int port, String path) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		HighScoreServer scores = new HighScoreServer();
		server.createContext(path, scores::handle);
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		StringBuilder answer = new StringBuilder();
		if ("GET".equals(exchange.getRequestMethod())) {
			for (Object[] entry : table) {
				answer.append(entry[1]).append(' ').append(entry[0]).append('\n');
			}
		} else if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = new HashMap<>();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			for (int c = in.read(); c >= 0; c = in.read()) {
				bytes.write(c);
			}
			String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			try {
				int score = Integer.parseInt(form.get("score"));
				int max = form.containsKey("max") ? Integer.parseInt(form.get("max")) : 100;
				String name = form.getOrDefault("name", "");
				int index = 0;
				while (index < table.size() && (Integer) table.get(index)[1] >= score) {
					index++;
				}
				int rank = 0;
				if (index < max) {
					table.add(index, new Object[] { name, score });
					rank = index + 1;
				}
				while (table.size() > max) {
					table.remove(table.size() - 1);
				}
				answer.append(rank).append('\n');
				answer.append(rank > 0 ? "RANK " + rank + " OF " + table.size() : "NOT IN THE TOP " + max).append('\n');
				System.out.println("submit " + name + " " + score + ": rank " + rank);
			} catch (NumberFormatException e) {
				status = 400;
				answer.append("bad score\n");
			}
		} else {
			status = 405;
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
