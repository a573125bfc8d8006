/*
 * Stand-in for the meeting server that the app talks to over HTTP/JSON (the real one can't be had).
 * Plain Java on the JDK's com.sun.net.httpserver, bound to ${stub.ip}:80; the app's hosts (meeting-server.example,
 * meeting.example) reach it through the JVM hosts file that the build writes. It keeps real state in memory, seeded from
 * the data files in stubs/server/data, and checks logins with the app's own nonce digest.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class MeetingServer {

	/** One request: its parameters (query and form), its body, and the session's user and meeting. */
	public static class Req {
		public final HttpExchange ex;
		public final String name;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public byte[] body;
		public Session session;

		Req(HttpExchange ex, String name) {
			this.ex = ex;
			this.name = name;
		}

		public String p(String key) {
			return params.get(key);
		}

		public String uid() {
			return session == null ? null : session.uid;
		}

		public String meeting() {
			return session == null ? null : session.meeting;
		}
	}

	/** What a handler answers: a JSONObject, a JSONArray, a String, a byte[] or a {@link Reply}. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** An answer with its own status, type and headers. */
	public static class Reply {
		public int status = 200;
		public String type = "application/json; charset=UTF-8";
		public byte[] body = new byte[0];
		public final Map<String, String> headers = new HashMap<String, String>();
	}

	public static class Session {
		public String uid;
		public String meeting;
	}

	private static MeetingServer sServer;

	public final JSONObject data;
	/** The core part, for tests that look at what was sent (text messages, logout feedback). */
	public CoreApi core;
	/** How many requests each path (by its last segment) was sent. */
	private final Map<String, Integer> mCalls = new ConcurrentHashMap<String, Integer>();
	private final HttpServer mHttp;
	private final Map<String, Handler> mOpen = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Handler> mAuthed = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Session> mSessions = new ConcurrentHashMap<String, Session>();
	private final Map<String, Boolean> mNonces = new ConcurrentHashMap<String, Boolean>();

	/** Starts the server once per JVM (or class loader) and answers it afterwards. */
	public static synchronized MeetingServer start() {
		if (sServer == null) {
			try {
				sServer = new MeetingServer();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sServer;
	}

	private MeetingServer() throws Exception {
		data = loadData();
		mHttp = HttpServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 80), 50);
		mHttp.setExecutor(Executors.newCachedThreadPool());
		mHttp.createContext("/", this::serve);
		new CoreApi(this);
		// each area's paths: one line each
		new RoomsApi(this);
		new PushApi(this);
		new ContactApi(this);
		new MapApi(this);
		new ServicesApi(this);
		new AgendaApi(this);
		new DocsApi(this);
		new SocialApi(this);
		mHttp.start();
	}

	/** Merges every data file of stubs/server/data into one object, each file's keys at the top level. */
	private static JSONObject loadData() throws Exception {
		File dir = new File(System.getProperty("stub.data", "stubs/server/data"));
		JSONObject all = new JSONObject();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (!f.getName().endsWith(".json")) {
					continue;
				}
				JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				for (java.util.Iterator<String> it = part.keys(); it.hasNext();) {
					String k = it.next();
					all.put(k, part.get(k));
				}
			}
		}
		return all;
	}

	public int calls(String name) {
		return mCalls.getOrDefault(name, 0);
	}

	/** A path that anyone may call, by its last segment (e.g. "getpassword") or its whole path; returns the handler it replaces. */
	public Handler open(String name, Handler h) {
		return mOpen.put(name, h);
	}

	/** A path that needs a logged-in user: a call without a session is challenged with a 401 nonce. */
	public void authed(String name, Handler h) {
		mAuthed.put(name, h);
	}

	public JSONObject user(String uid) {
		return find(data.optJSONArray("users"), "uid", uid);
	}

	/** The first entry of the array whose field reads the value, or null. */
	public static JSONObject find(JSONArray all, String field, String value) {
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.optJSONObject(i).optString(field).equals(value)) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	/** A new nonce for a 401 challenge. */
	public Reply challenge() {
		String nonce = UUID.randomUUID().toString().replace("-", "");
		mNonces.put(nonce, Boolean.TRUE);
		Reply r = new Reply();
		r.status = 401;
		r.headers.put("WWW-Authenticate", nonce);
		return r;
	}

	/** b64(md5hex(nonce + uid + b64(md5hex(password)))) for any nonce this server issued, as the app computes it. */
	public boolean checkDigest(String uid, String response) {
		JSONObject u = user(uid);
		if (u == null || response == null) {
			return false;
		}
		String inner = b64(md5hex(u.optString("password")));
		for (String nonce : mNonces.keySet()) {
			if (b64(md5hex(nonce + uid + inner)).equals(response)) {
				mNonces.remove(nonce);
				return true;
			}
		}
		return false;
	}

	/** Opens a session for the user and sets its cookie on the reply. */
	public Session login(Req r, String uid, String meeting) {
		Session s = new Session();
		s.uid = uid;
		s.meeting = meeting;
		String id = UUID.randomUUID().toString();
		mSessions.put(id, s);
		r.ex.getResponseHeaders().add("Set-Cookie", "SID=" + id + "; Path=/");
		r.session = s;
		return s;
	}

	/** Ends a session: its cookie no longer authenticates. */
	public void logout(Session s) {
		mSessions.values().remove(s);
	}

	/** A picture's answer: the image as PNG. */
	public static Reply png(java.awt.image.RenderedImage img) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", bos);
		Reply reply = new Reply();
		reply.type = "image/png";
		reply.body = bos.toByteArray();
		return reply;
	}

	public static String md5hex(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private Session sessionOf(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("SID") && mSessions.containsKey(kv[1])) {
						return mSessions.get(kv[1]);
					}
				}
			}
		}
		return null;
	}

	/** The Authorization header that HttpBaseTask sends after a 401: user="..",meetingid="..",response="..". */
	private static Map<String, String> authFields(String header) {
		Map<String, String> m = new HashMap<String, String>();
		for (String part : header.split(",")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2) {
				m.put(kv[0], kv[1].replace("\"", ""));
			}
		}
		return m;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			mCalls.merge(name, 1, Integer::sum);
			Req r = new Req(ex, name);
			parseParams(r, ex.getRequestURI().getRawQuery());
			r.body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseParams(r, new String(r.body, StandardCharsets.UTF_8));
			}
			r.session = sessionOf(ex);
			Handler h = mOpen.containsKey(path) ? mOpen.get(path) : mOpen.get(name);
			if (h == null) {
				h = mAuthed.containsKey(path) ? mAuthed.get(path) : mAuthed.get(name);
				if (h == null) {
					send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8), null);
					return;
				}
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				if (auth != null) {
					Map<String, String> f = authFields(auth);
					if (!checkDigest(f.get("user"), f.get("response"))) {
						send(ex, 401, "text/plain", new byte[0], null);
						return;
					}
					String meeting = f.get("meetingid");
					login(r, f.get("user"), meeting == null || meeting.length() == 0 || meeting.equals("null") ? null : meeting);
				} else if (r.session == null) {
					reply(ex, challenge());
					return;
				}
			}
			reply(ex, h.handle(r));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private void reply(HttpExchange ex, Object o) throws IOException {
		if (o instanceof Reply) {
			Reply r = (Reply) o;
			send(ex, r.status, r.type, r.body, r.headers);
		} else if (o instanceof byte[]) {
			send(ex, 200, "application/octet-stream", (byte[]) o, null);
		} else {
			send(ex, 200, "application/json; charset=UTF-8", String.valueOf(o).getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, Map<String, String> headers) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				ex.getResponseHeaders().set(e.getKey(), e.getValue());
			}
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void parseParams(Req r, String raw) throws IOException {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			r.params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
