// Stand-in for the app's own server (which cannot be had): one API request, its form or multipart parameters.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/** Parameters (query, form-urlencoded, multipart text parts), uploaded files and the session of one request. */
public class Req {

	/** A logical error: the reply becomes {"s":"false","i":message}. */
	public static class Fail extends RuntimeException {
		public Fail(String message) {
			super(message);
		}
	}

	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	/** Host header, used to build absolute page URLs. */
	public final String host;
	/** Session id from the "sid" cookie or a "token" parameter, or null. */
	public final String sid;
	/** Set by a handler to start a session (login, register): sent back as cookie sid. */
	public String newSid;
	final Store store;

	Req(HttpExchange ex, Store store) throws IOException {
		this.store = store;
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			parseForm(q);
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, boundary(type));
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
		String cookieSid = null;
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("sid")) {
					cookieSid = kv[1];
				}
			}
		}
		sid = cookieSid != null ? cookieSid : opt("token");
	}

	/** A parameter, or null when it is absent, empty or the text "null". */
	public String opt(String name) {
		String v = params.get(name);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	public String str(String name) {
		String v = opt(name);
		if (v == null) {
			throw new Fail("缺少参数 " + name);
		}
		return v;
	}

	public int integer(String name) {
		try {
			return Integer.parseInt(str(name).trim());
		} catch (NumberFormatException e) {
			throw new Fail("参数错误 " + name);
		}
	}

	public int optInt(String name, int def) {
		return opt(name) == null ? def : integer(name);
	}

	public long optLong(String name, long def) {
		try {
			return opt(name) == null ? def : Long.parseLong(opt(name).trim());
		} catch (NumberFormatException e) {
			throw new Fail("参数错误 " + name);
		}
	}

	/** "1"/"true" is true, anything else false. */
	public boolean flag(String name, boolean def) {
		String v = opt(name);
		return v == null ? def : v.equals("1") || v.equalsIgnoreCase("true");
	}

	public int page() {
		return Math.max(1, optInt("page", 1));
	}

	public int count() {
		int c = optInt("count", 10);
		return c < 1 ? 10 : c;
	}

	/** The logged-in user, or null. */
	public Store.User user() {
		return store.sessionUser(sid);
	}

	/** The logged-in user; fails with "请先登录" when there is none. */
	public Store.User me() {
		Store.User u = user();
		if (u == null) {
			throw new Fail("请先登录");
		}
		return u;
	}

	public byte[] file(String name, boolean required) {
		byte[] b = files.get(name);
		if (b == null && required) {
			throw new Fail("缺少文件 " + name);
		}
		return b;
	}

	private void parseForm(String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String boundary(String type) {
		for (String p : type.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary=")) {
				String b = p.substring(9);
				return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		throw new Fail("multipart 缺少 boundary");
	}

	/** Splits the body at "--boundary"; each part is headers, a blank line, then its bytes. */
	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) {
					files.put(name, data);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String p : line.split(";")) {
				p = p.trim();
				if (p.startsWith(key + "=")) {
					String v = p.substring(key.length() + 1);
					return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
