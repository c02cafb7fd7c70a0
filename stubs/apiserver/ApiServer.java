/*
 * Stand-in for the app's backend (api.php and the media folder beside it), which can't be had:
 * a small HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver. It takes the app's
 * requests as AppHelper.buildApiRequest sends them (POST, multipart/form-data, field "data" =
 * Base64 of a JSON object with method_name, package_name, salt, sign and the method's fields,
 * plus file parts for uploads), checks sign == md5(signKey + salt) and the package name, and
 * answers from the in-memory Store. Media lives under the same host:port, below /app/.
 *
 * Use: new ApiServer(signKey, packageName).start(port) (0 = any free port), baseUrl() for
 * AppConfig.baseUrl, stop(). As a process: java apiserver.ApiServer PORT [SIGN_KEY [PACKAGE]].
 */
package apiserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {
	public static final String DEFAULT_SIGN_KEY = "YOUR_API_SIGN_KEY";
	public static final String DEFAULT_PACKAGE = "com.dortalix.gujaratikalakarapp";
	private static final String API_PATH = "/app/api.php";

	private final String signKey, packageName;
	private final Store store;
	private HttpServer http;
	private ExecutorService pool;
	private int port = -1;

	/** One part of a multipart/form-data body. */
	static final class Part {
		final String name, filename, type;
		final byte[] data;

		Part(String name, String filename, String type, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.type = type;
			this.data = data;
		}
	}

	public ApiServer(String signKey, String packageName) {
		this.signKey = signKey;
		this.packageName = packageName;
		try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/seed.json")) {
			if (in == null) throw new IllegalStateException("/apiserver/seed.json is not on the class path");
			store = new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Binds 127.0.0.1:port (0 picks a free port), starts serving and returns the bound port. */
	public synchronized int start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "apiserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
		this.port = http.getAddress().getPort();
		return this.port;
	}

	public int port() {
		return port;
	}

	/** Sets one field of the app details row that get_app_details answers with, as the backend's settings page does. */
	public void setAppDetail(String key, String value) {
		store.setAppDetail(key, value);
	}

	/** The API address to put in AppConfig.baseUrl. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port + API_PATH;
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals(API_PATH)) {
				if (!ex.getRequestMethod().equals("POST")) {
					send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
					return;
				}
				byte[] body = ex.getRequestBody().readAllBytes();
				Map<String, Part> parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
				send(ex, 200, "application/json; charset=utf-8", answer(parts).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			Store.Blob file = path.startsWith("/app/") ? store.file(path.substring(5)) : null;
			if (file == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, file.type, ex.getRequestMethod().equals("HEAD") ? null : file.data, file.data.length);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private JsonObject answer(Map<String, Part> parts) {
		Part data = parts.get("data");
		if (data == null) return Store.status("0", "No data");
		String json = new String(Base64.getMimeDecoder().decode(new String(data.data, StandardCharsets.US_ASCII).trim()),
				StandardCharsets.UTF_8);
		JsonObject req = JsonParser.parseString(json).getAsJsonObject();
		if (!packageName.equals(Store.str(req, "package_name"))) {
			return Store.status("-1", "This app is not registered with the server");
		}
		if (!md5(signKey + Store.str(req, "salt")).equals(Store.str(req, "sign"))) {
			return Store.status("-1", "Invalid sign key");
		}
		return store.call(Store.str(req, "method_name"), req, parts, "http://127.0.0.1:" + port + "/app/");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		send(ex, code, type, body, body.length);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, int length) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body == null ? -1 : length);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Splits a multipart/form-data body into its parts, by field name. */
	static Map<String, Part> parseMultipart(String contentType, byte[] body) {
		Map<String, Part> parts = new HashMap<>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!b.find()) return parts;
		byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, blank, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next >= headEnd + 6 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
			String name = header(head, "name=\"([^\"]*)\"");
			if (name != null) {
				parts.put(name, new Part(name, header(head, "filename=\"([^\"]*)\""),
						header(head, "(?i)content-type:\\s*([^\\r\\n]+)"), Arrays.copyOfRange(body, headEnd + 4, end)));
			}
			at = next;
		}
		return parts;
	}

	private static String header(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1).trim() : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** MD5 as lower-case hex, as RequestSigner.md5 writes it. */
	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Args: PORT [SIGN_KEY [PACKAGE]]. Prints the base URL and serves until killed. */
	public static void main(String[] args) throws Exception {
		ApiServer server = new ApiServer(args.length > 1 ? args[1] : DEFAULT_SIGN_KEY, args.length > 2 ? args[2] : DEFAULT_PACKAGE);
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.baseUrl());
		System.out.flush();
		Thread.currentThread().join();
	}
}
