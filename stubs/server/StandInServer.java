// Stand-in for the app's servers, which can't be had here: the content server that serves the
// category zips (http://download.example/zip/<category>.zip) and the update APK, and the feedback
// action app/submitSuggestion. It serves the files of a folder over HTTP, and stores each
// suggestion posted to app/submitSuggestion (one line appended to a file) and answers in the app's
// JSON result codes: 4 when it stored one, 5 when there was nothing to store.
// The app keeps its host names: point them here with the JVM's proxy setting
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), and MyInfo's server URL for the feedback.
//
//   java stubs/server/StandInServer.java <folder> [port] [suggestions file]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

	private final Path folder;
	private final Path suggestions;
	private HttpServer server;

	public StandInServer(Path folder, Path suggestions) {
		this.folder = folder.toAbsolutePath().normalize();
		this.suggestions = suggestions;
	}

	/** Starts serving on 127.0.0.1 at the port given (0 picks a free one); returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/app/submitSuggestion")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				answer(exchange, 200, "application/json", submitSuggestion(body));
				return;
			}
			Path file = folder.resolve(path.substring(1)).normalize();
			if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
				answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			answer(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
		} finally {
			exchange.close();
		}
	}

	private byte[] submitSuggestion(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String content = form.getOrDefault("content", "").trim();
		String answer;
		if (content.isEmpty()) {
			answer = "{\"result_code\":5,\"data\":\"empty suggestion\"}";
		} else {
			String line = String.join("\t", form.getOrDefault("name", ""), form.getOrDefault("tel", ""),
					form.getOrDefault("email", ""), content.replace('\n', ' ')) + "\n";
			synchronized (this) {
				Files.writeString(suggestions, line, StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			answer = "{\"result_code\":4,\"data\":\"suggestion stored\"}";
		}
		return answer.getBytes(StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		Path folder = Path.of(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		Path suggestions = Path.of(args.length > 2 ? args[2] : "suggestions.txt");
		System.out.println("serving " + folder + " on 127.0.0.1:" + new StandInServer(folder, suggestions).start(port));
	}
}
