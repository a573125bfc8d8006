/*
 * Stand-in for the push server that PushMsgUtil calls (<host>:8070/<path>),
 * which can't be had. It starts the served packages of the push on the stub IP: Prosody (XMPP, port 8088, config
 * stubs/xmpp/prosody.cfg.lua) and mosquitto (MQTT, port 8080, config stubs/mqtt/mosquitto.conf). It registers the app's
 * users with their tags, gives each an XMPP account, and delivers a notice (pushMessage) to the users of its tags as the
 * dpush IQ that net.quavora.qapush reads, sent from its own XMPP account; offlineMessage sends again what a user has not
 * acknowledged (msgReceive) since the time given. Answers carry the codes of net.quavora.qapush.utils.CodesInfo.
 * Application keys are seeded from stubs/server/data/push.json ("push_appkeys").
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PushApi {

	static final String DOMAIN = "openfire-server.example";
	/** The password that the app's LoginTask logs in with. */
	static final String PASSWORD = "<openfire-password>";

	private static PushApi sInstance;

	private final MeetingServer s;
	private final String mIp;
	private final File mDir = new File("target/push");
	/** Registered users by app user name: XMPP user, tags, notices acknowledged and opened, requests for offline notices. */
	private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
	private final List<JSONObject> mNotices = new ArrayList<JSONObject>();
	private XMPPConnection mSender;

	PushApi(MeetingServer server) throws Exception {
		s = server;
		mIp = System.getProperty("stub.ip", "127.0.0.1");
		mDir.mkdirs();
		File stubs = new File(System.getProperty("stub.data", "stubs/server/data")).getAbsoluteFile().getParentFile().getParentFile();
		Map<String, String> env = new HashMap<String, String>();
		env.put("STUB_IP", mIp);
		env.put("STUB_XMPP_DIR", mDir.getAbsolutePath());
		start("prosody", env, "prosody", "-F", "--config", new File(stubs, "xmpp/prosody.cfg.lua").getPath());
		File conf = new File(mDir, "mosquitto.conf");
		String template = new String(Files.readAllBytes(new File(stubs, "mqtt/mosquitto.conf").toPath()), StandardCharsets.UTF_8);
		Files.write(conf.toPath(), template.replace("listener 8080 127.0.0.1", "listener 8080 " + mIp).getBytes(StandardCharsets.UTF_8));
		start("mosquitto", env, "mosquitto", "-c", conf.getPath());
		awaitPort(8088);
		awaitPort(8080);

		String sender = "pushserver";
		mSender = account(sender);
		mSender.login(sender, PASSWORD, "push");

		HttpServer http = HttpServer.create(new InetSocketAddress(mIp, 8070), 50);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		http.start();
		sInstance = this;
	}

	/** The running stand-in, for tests. */
	public static PushApi get() {
		return sInstance;
	}

	/** How many times the user asked for the notices sent while away (once a login). */
	public synchronized int offlineRequests(String username) {
		JSONObject u = mUsers.get(username);
		return u == null ? 0 : u.optInt("offline");
	}

	/** Starts a server of this machine's packages; one left over from an earlier run (its pid in target/push) is ended first. */
	private void start(String name, Map<String, String> env, String... command) throws Exception {
		File pid = new File(mDir, name + ".pid");
		if (pid.exists()) {
			ProcessHandle.of(Long.parseLong(new String(Files.readAllBytes(pid.toPath())).trim()))
					.filter(p -> p.info().commandLine().orElse("").contains(name)).ifPresent(ProcessHandle::destroy);
			Thread.sleep(300);
		}
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(mDir, name + ".out"));
		pb.environment().putAll(env);
		final Process p = pb.start();
		Files.write(pid.toPath(), String.valueOf(p.pid()).getBytes());
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
	}

	private void awaitPort(int port) throws Exception {
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket(mIp, port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("nothing listens on " + mIp + ":" + port + " (see target/push/)");
	}

	/** A new XMPP account by in-band registration; the connection is left open, not logged in. */
	private XMPPConnection account(String user) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(mIp, 8088, DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		// as AccountManager.createAccount does, with the password escaped (the app's has '<' and '>')
		final String form = "<query xmlns=\"jabber:iq:register\"><username>" + user + "</username><password>"
				+ StringUtils.escapeForXML(PASSWORD) + "</password></query>";
		IQ register = new IQ() {
			@Override
			public String getChildElementXML() {
				return form;
			}
		};
		register.setType(IQ.Type.SET);
		register.setTo(DOMAIN);
		PacketCollector answer = c.createPacketCollector(new PacketIDFilter(register.getPacketID()));
		c.sendPacket(register);
		IQ result = (IQ) answer.nextResult(5000);
		answer.cancel();
		if (result == null || result.getType() != IQ.Type.RESULT) {
			throw new IllegalStateException("XMPP account " + user + " not made: " + (result == null ? "no answer" : result.toXML()));
		}
		return c;
	}

	private void serve(HttpExchange ex) {
		try {
			Map<String, String> p = new HashMap<String, String>();
			for (String pair : new String(MeetingServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
			String path = ex.getRequestURI().getPath();
			JSONObject reply = handle(path.substring(path.lastIndexOf('/') + 1), p);
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(reply.has("code") ? 200 : 404, body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private static JSONObject result(String code, String msg, Object value) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg).put("value", value == null ? "" : String.valueOf(value));
	}

	private synchronized JSONObject handle(String name, Map<String, String> p) throws Exception {
		if (!contains(s.data.optJSONArray("push_appkeys"), p.get("appkey"))) {
			return result("1001", "invalid appkey", null);
		}
		if (name.equals("pushMessage")) {
			return pushMessage(p);
		}
		String username = p.get("username");
		if (username == null || username.isEmpty()) {
			return result("1005", "no username", null);
		}
		JSONObject u = null;
		if (name.equals("register")) {
			u = mUsers.get(username);
			boolean known = u != null;
			if (!known) {
				u = new JSONObject().put("user", "u" + username).put("acked", new JSONArray()).put("opened", new JSONArray());
				account(u.getString("user")).disconnect();
				mUsers.put(username, u);
			}
			u.put("tags", new JSONArray(Arrays.asList(p.get("tags").split(","))));
			return result(known ? "3003" : "3001", known ? "tags updated" : "registered", u.getString("user"));
		}
		// the other calls name the user by its XMPP user (getUser: by its app user name)
		for (Map.Entry<String, JSONObject> e : mUsers.entrySet()) {
			if (e.getValue().getString("user").equals(username) || (name.equals("getUser") && e.getKey().equals(username))) {
				u = e.getValue();
			}
		}
		if (u == null) {
			return result("1004", "no such user", null);
		}
		switch (name) {
		case "getUser":
			return result("3004", "ok", u.getString("user"));
		case "msgReceive":
			u.getJSONArray("acked").put(p.get("msgid"));
			return result("3003", "received", p.get("msgid"));
		case "msgOpen":
			u.getJSONArray("opened").put(p.get("msgid"));
			return result("3003", "opened", p.get("msgid"));
		case "offlineMessage":
			u.put("offline", u.optInt("offline") + 1);
			int sent = 0;
			for (JSONObject n : mNotices) {
				if (n.getLong("createtime") > Long.parseLong(p.get("lasttime")) && !contains(u.getJSONArray("acked"), n.getString("msgid"))
						&& tagged(u, n)) {
					send(u, n);
					sent++;
				}
			}
			return result("0001", "sent", sent);
		default:
			return new JSONObject();
		}
	}

	/** A notice to every user of its tags that is online now; the others get it by offlineMessage. */
	private JSONObject pushMessage(Map<String, String> p) throws Exception {
		if (p.get("title") == null || p.get("title").isEmpty() || p.get("content") == null) {
			return result("1006", "a notice needs a title and a content", null);
		}
		JSONObject n = new JSONObject().put("msgid", String.valueOf(mNotices.size() + 1)).put("title", p.get("title"))
				.put("content", p.get("content")).put("createtime", System.currentTimeMillis())
				.put("extendfield", p.get("extendfield") == null ? "" : p.get("extendfield"))
				.put("tags", new JSONArray(Arrays.asList((p.get("tags") == null ? "" : p.get("tags")).split(","))));
		List<JSONObject> to = new ArrayList<JSONObject>();
		for (JSONObject u : mUsers.values()) {
			if (tagged(u, n)) {
				to.add(u);
			}
		}
		if (to.isEmpty()) {
			return result("1007", "no user has these tags", null);
		}
		mNotices.add(n);
		for (JSONObject u : to) {
			send(u, n);
		}
		return result("0001", "sent", n.getString("msgid"));
	}

	private static boolean tagged(JSONObject u, JSONObject n) throws Exception {
		JSONArray tags = n.getJSONArray("tags");
		for (int i = 0; i < tags.length(); i++) {
			if (!tags.getString(i).isEmpty() && contains(u.getJSONArray("tags"), tags.getString(i))) {
				return true;
			}
		}
		return false;
	}

	/** The dpush IQ, its children in the order the app's provider reads them and with nothing between them. */
	private void send(JSONObject u, JSONObject n) throws Exception {
		final StringBuilder xml = new StringBuilder("<dpush xmlns=\"openfire:iq:dpush\">");
		for (String k : new String[] { "msgid", "title", "content", "createtime", "extendfield" }) {
			xml.append('<').append(k).append('>').append(StringUtils.escapeForXML(n.getString(k))).append("</").append(k).append('>');
		}
		xml.append("</dpush>");
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return xml.toString();
			}
		};
		iq.setType(IQ.Type.SET);
		iq.setTo(u.getString("user") + "@" + DOMAIN + "/Smack");
		mSender.sendPacket(iq);
	}

	private static boolean contains(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optString(i).equals(v)) {
				return true;
			}
		}
		return false;
	}
}
