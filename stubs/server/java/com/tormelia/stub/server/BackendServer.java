// Stand-in for the app's backend HTTP API (the real server can't be had): a small in-process HTTP server
// (the JDK's com.sun.net.httpserver) on a free loopback port. The app's HTTP reaches it through the JVM
// proxy setting (useAsProxy), so requests arrive with absolute URIs and are routed on the URI path,
// whatever the host. Replies are computed from what earlier requests stored in the Store.
// Endpoints live in area classes (AccountApi, ImageApi, MessageApi, ShareApi), each adding its routes here.
package com.tormelia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tormelia.stub.server.Store.User;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

	/** An endpoint: returns a JSONObject (sent as JSON) or a Raw reply; may throw Fail. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A refusal: answered as {"status":false,"msg":msg}. */
	public static class Fail extends RuntimeException {
		public Fail(String msg) {
			super(msg);
		}
	}

	/** A non-JSON reply (image, apk). */
	public static class Raw {
		final int code;
		final String type;
		final byte[] bytes;

		public Raw(int code, String type, byte[] bytes) {
			this.code = code;
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** One part of a multipart body. */
	public static class Part {
		public String name, filename, type;
		public byte[] bytes;
	}

	/** One request: path match groups, form/query/multipart params, the "json" param parsed, the caller. */
	public static class Req {
		public final BackendServer server;
		public final Store store;
		public final String method, path;
		public final Matcher m;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, Part> files = new HashMap<>();
		public JSONObject json = new JSONObject();
		public byte[] body;

		Req(BackendServer server, String method, String path, Matcher m) {
			this.server = server;
			this.store = server.store;
			this.method = method;
			this.path = path;
			this.m = m;
		}

		public String group(int i) {
			return m.group(i);
		}

		public String param(String name) {
			return params.get(name);
		}

		/** A string field of the "json" param, trimmed; null when absent, JSON null or empty. */
		public String str(String name) {
			Object o = json.opt(name);
			String s = o == null || o == JSONObject.NULL ? null : o.toString().trim();
			return s == null || s.isEmpty() ? null : s;
		}

		public String need(String name, String msg) {
			String s = str(name);
			if (s == null) throw new Fail(msg);
			return s;
		}

		/** The caller: the user whose token came in "token" (and whose id is "uid" when that is sent). */
		public User me() {
			User u = store.userByToken(param("token"));
			String uid = param("uid");
			return u != null && (uid == null || uid.isEmpty() || uid.equals(u.id)) ? u : null;
		}

		public User needMe() {
			User u = me();
			if (u == null) throw new Fail("请先登录");
			return u;
		}
	}

	private static class Route {
		final Pattern pattern;
		final Handler handler;

		Route(Pattern pattern, Handler handler) {
			this.pattern = pattern;
			this.handler = handler;
		}
	}

	/** Where the image token points image URLs (ImageUri: domain + type/key.jpg!thumb); ends in "/". */
	public static final String IMG_DOMAIN = "http://img.sampleapp.example/";
	/** The file-upload URL handed out by getImgIds/getImgId in "msg". */
	public static final String UPLOAD_URL = "http://app.sampleapp.example/img/upload";

	private final Store store;
	private final List<Route> routes = new ArrayList<>();
	private final List<String> unrouted = new ArrayList<>();
	private HttpServer http;
	private ExecutorService pool;

	public BackendServer(Store store) {
		this.store = store;
		AccountApi.register(this);
		ImageApi.register(this);
		MessageApi.register(this);
		ShareApi.register(this);
		PeopleApi.register(this);
		MyApi.register(this);
		RemdApi.register(this);
		DestApi.register(this);
		CompanyApi.register(this);
	}

	/** Starts a server with an empty store on a free loopback port. */
	public static BackendServer start() {
		return start(new Store());
	}

	public static BackendServer start(Store store) {
		BackendServer s = new BackendServer(store);
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::exchange);
		// started from a daemon thread, so the server's dispatcher thread is a daemon too and never keeps the JVM up
		Thread starter = new Thread(s.http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	/** The "ex" texts the app sent to crash!crash, in order. */
	public List<String> crashes() {
		return store.crashes();
	}

	/** Method and URI of every request no route answered (answered 404). */
	public synchronized List<String> unrouted() {
		return new ArrayList<>(unrouted);
	}

	/** Sets the version apk!version answers and the bytes apk!download serves (null: a generated apk). */
	public void apk(String version, byte[] bytes) {
		synchronized (store) {
			store.apkVersion = version;
			store.apk = bytes;
		}
	}

	/** Stops the server; clears the proxy setting when it points here. */
	public void stop() {
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) clearProxy();
		http.stop(0);
		pool.shutdownNow();
	}

	/** Points the JVM's HTTP (http.proxyHost/Port) at this server; returns this. */
	public BackendServer useAsProxy() {
		setProxy(port());
		return this;
	}

	public static void setProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	public static void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	/** Adds an endpoint: regex matched against the whole URI path (e.g. "/mobile/user/(\\w+)/info\\.json"). */
	public void route(String pathRegex, Handler handler) {
		routes.add(new Route(Pattern.compile(pathRegex), handler));
	}

	// ---- envelopes {"status", "msg", "map", "list"}

	public static JSONObject ok() {
		return envelope(true, "", null, null);
	}

	public static JSONObject ok(JSONObject map) {
		return envelope(true, "", map, null);
	}

	public static JSONObject okList(JSONArray list) {
		return envelope(true, "", null, list);
	}

	public static JSONObject envelope(boolean status, String msg, JSONObject map, JSONArray list) {
		try {
			JSONObject j = new JSONObject().put("status", status).put("msg", msg == null ? "" : msg);
			if (map != null) j.put("map", map);
			if (list != null) j.put("list", list);
			return j;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** JSONObject building without checked exceptions: obj("k1", v1, "k2", v2, ...). */
	public static JSONObject obj(Object... kv) {
		try {
			JSONObject j = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
			return j;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		Object reply;
		int code = 200;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			Req req = null;
			Handler h = null;
			for (Route r : routes) {
				Matcher m = r.pattern.matcher(path);
				if (m.matches()) {
					req = new Req(this, ex.getRequestMethod(), path, m);
					h = r.handler;
					break;
				}
			}
			if (h == null) {
				synchronized (this) {
					unrouted.add(ex.getRequestMethod() + " " + uri);
				}
				System.err.println("[backend stand-in] no route: " + ex.getRequestMethod() + " " + uri);
				reply = envelope(false, "no such endpoint: " + path, null, null);
				code = 404;
			} else {
				req.body = body;
				readParams(req, uri.getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
				try {
					synchronized (store) {
						reply = h.handle(req);
					}
				} catch (Fail f) {
					reply = envelope(false, f.getMessage(), null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = envelope(false, "stand-in error: " + e, null, null);
			code = 500;
		}
		byte[] out;
		String type;
		if (reply instanceof Raw) {
			Raw raw = (Raw) reply;
			code = raw.code;
			type = raw.type;
			out = raw.bytes;
		} else {
			type = "application/json; charset=UTF-8";
			out = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static void readParams(Req req, String query, String contentType, byte[] body) throws JSONException {
		parseForm(req.params, query);
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (ct.startsWith("multipart/form-data")) {
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
			if (b.find()) {
				for (Part p : multipart(body, b.group(1))) {
					if (p.filename != null || "file".equals(p.name)) req.files.put(p.name, p);
					else req.params.put(p.name, new String(p.bytes, StandardCharsets.UTF_8));
				}
			}
		} else if (body.length > 0 && (ct.isEmpty() || ct.startsWith("application/x-www-form-urlencoded"))) {
			parseForm(req.params, new String(body, StandardCharsets.UTF_8));
		}
		String json = req.params.get("json");
		if (json != null && !json.trim().isEmpty()) req.json = new JSONObject(json);
	}

	private static void parseForm(Map<String, String> into, String form) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static List<Part> multipart(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(body, delim, 0);
		while (i >= 0) {
			int start = i + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start), hdrEnd = indexOf(body, crlf2, start);
			if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			p.bytes = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
			Matcher m = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(headers);
			p.name = m.find() ? m.group(1) : "";
			m = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
			p.filename = m.find() ? m.group(1) : null;
			m = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(headers);
			p.type = m.find() ? m.group(1).trim() : null;
			parts.add(p);
			i = next;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
