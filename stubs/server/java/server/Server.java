// Stand-in for the app's own server (which cannot be had): the HTTP side, routing and replies.
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * API calls: POST /{module}/{action}, reply HTTP 200 {"s":"true","i":payload} or {"s":"false","i":message}.
 * Files: GET /img/<name>_<size>.jpg, GET /page/<activity id>.html, GET /download/<update file>.
 */
public class Server {

	/** One API action: returns the payload "i" or throws Req.Fail. */
	public interface Handler {
		Object handle(Req r);
	}

	private final HttpServer http;
	private final Store store;
	private final Map<String, Handler> routes = new HashMap<>();

	private Server(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
		UserApi.register(routes, store);
		ContentApi.register(routes, store);
		WorksApi.register(routes, store);
	}

	/** Loads the seed, binds the port (0 = any free one) and starts serving. */
	public static Server start(int port, File dataDir, File seedFile) throws IOException {
		Store store = new Store(dataDir, seedFile);
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		Server s = new Server(http, store);
		http.createContext("/", s::serve);
		http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				File f = store.imageFile(path);
				sendFile(ex, f, "image/jpeg");
			} else if (path.startsWith("/page/")) {
				sendPage(ex, path.substring(6).replaceAll("\\.html?$", ""));
			} else if (path.startsWith("/download/")) {
				File f = store.appFile;
				boolean match = f != null && f.getName().equals(path.substring(10));
				sendFile(ex, match ? f : null, "application/vnd.android.package-archive");
			} else {
				api(ex, path.replaceAll("^/+|/+$", ""));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, envelope(false, "服务器错误: " + e), null);
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String route) throws IOException {
		Handler h = routes.get(route);
		if (h == null) {
			Req.readAll(ex.getRequestBody());
			send(ex, 404, envelope(false, "没有这个接口: " + route), null);
			return;
		}
		String body;
		Req r;
		synchronized (store) {
			r = new Req(ex, store);
			store.host = r.host;
			try {
				body = envelope(true, h.handle(r));
			} catch (Req.Fail f) {
				body = envelope(false, f.getMessage());
			}
		}
		send(ex, 200, body, r.newSid);
	}

	private static String envelope(boolean ok, Object payload) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("s", ok ? "true" : "false");
		m.put("i", payload);
		return Json.write(m);
	}

	private static void send(HttpExchange ex, int status, String json, String newSid) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		if (newSid != null) {
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + newSid + "; Path=/");
		}
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
		if (f == null || !f.isFile()) {
			byte[] b = "not found".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(404, b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, f.length());
		try (OutputStream o = ex.getResponseBody()) {
			Files.copy(f.toPath(), o);
		}
	}

	private void sendPage(HttpExchange ex, String activityId) throws IOException {
		String html = null;
		synchronized (store) {
			Store.Activity a = store.activities.get(activityId);
			if (a != null && !a.page.isEmpty()) {
				html = a.page;
			}
		}
		byte[] b = (html != null ? html : "not found").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(html != null ? 200 : 404, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
