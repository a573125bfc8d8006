/*
 * Part of the meeting server stand-in: login, password, version check, meetings, modules and notifications.
 * State is seeded from stubs/server/data/core.json (users, meetings, build) and the "apps*" lists of every data file.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;


import stubserver.MeetingServer.Reply;
import stubserver.MeetingServer.Req;

public class CoreApi {

	/** Text messages "sent" to phones by getpassword, newest last. */
	public final List<String> smsOutbox = Collections.synchronizedList(new ArrayList<String>());
	/** Feedback given with logout. */
	public final List<JSONObject> logouts = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final MeetingServer s;
	/** The notifications (their places in the list) that each user has pulled, across logins; tests clear it to start afresh. */
	public final Map<String, Set<Integer>> mPulled = new ConcurrentHashMap<String, Set<Integer>>();

	CoreApi(final MeetingServer server) {
		s = server;
		s.open("userlogin", this::userlogin);
		s.open("getpassword", this::getpassword);
		s.open("appcheck21", this::appcheck);
		s.open("/files/icon", this::icon);
		s.open("/files/meeting-2.apk", this::apk);
		s.authed("meetinglist", this::meetinglist);
		s.authed("entermeeting", this::entermeeting);
		s.authed("userapps", this::userapps);
		s.authed("notifypull", this::notifypull);
		s.authed("ismeetingroomau", this::meetingRoomRight);
		s.authed("updatepassword", this::updatepassword);
		s.authed("logout", this::logout);
		s.core = this;
	}

	/** First call (no form) is challenged; the second carries uid and the digest of nonce, uid and password. */
	private Object userlogin(Req r) throws Exception {
		String uid = r.p("uid");
		if (uid == null) {
			return s.challenge();
		}
		boolean ok = s.checkDigest(uid, r.p("password"));
		if (ok) {
			s.login(r, uid, null);
		}
		return new JSONObject().put("status", ok);
	}

	/** A known phone gets its password by text message. */
	private Object getpassword(Req r) throws Exception {
		JSONObject u = s.user(r.p("uid"));
		if (u == null) {
			return new JSONObject().put("status", false).put("message", "This phone number is not registered for any meeting");
		}
		smsOutbox.add(r.p("uid") + ":" + u.getString("password"));
		return new JSONObject().put("status", true).put("message", "The password was sent to " + r.p("uid"));
	}

	/** The build in the data file against the one the app runs; build -1 means no update. */
	private Object appcheck(Req r) throws Exception {
		JSONObject b = s.data.getJSONObject("build");
		long sent = Long.parseLong(r.p("build"));
		if (b.getLong("build") <= sent) {
			return new JSONObject().put("build", -1);
		}
		return new JSONObject(b.toString());
	}

	/** The package of the build that appcheck21 offers: its bytes name the build. */
	private Object apk(Req r) throws Exception {
		return apkBytes();
	}

	public byte[] apkBytes() throws Exception {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 50000) {
			sb.append("universal.meeting build 2\n");
		}
		return sb.toString().getBytes("UTF-8");
	}

	/** A module icon: a solid square in the colour named by the query (e.g. ?c=2e7d32). */
	private Object icon(Req r) throws Exception {
		BufferedImage img = new BufferedImage(72, 72, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Integer.parseInt(r.p("c"), 16)));
		g.fillRect(0, 0, 72, 72);
		return MeetingServer.png(img);
	}

	/** The meetings of which the user is a member, filtered by name; "after" pages those not over yet, "before" the others. */
	private Object meetinglist(Req r) throws Exception {
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		boolean after = "after".equals(r.p("slide"));
		String name = r.p("meetingname") == null ? "" : r.p("meetingname");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject m : meetingsOf(r.uid())) {
			if ((m.getString("endtime").compareTo(now) >= 0) == after && m.getString("title").toLowerCase().contains(name.toLowerCase())) {
				list.add(m);
			}
		}
		list.sort((a, b) -> a.optString("starttime").compareTo(b.optString("starttime")) * (after ? 1 : -1));
		int rows = Integer.parseInt(r.p("rows")), page = Integer.parseInt(r.p("page"));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(list.size(), page * rows); i++) {
			JSONObject m = list.get(i);
			out.put(new JSONObject().put("meetingid", m.get("meetingid")).put("title", m.get("title"))
					.put("welcome", m.get("welcome")).put("starttime", m.get("starttime")).put("endtime", m.get("endtime")));
		}
		return new JSONObject().put("meetinglist", out);
	}

	private Object entermeeting(Req r) throws Exception {
		JSONObject m = meeting(r.uid(), r.p("meetingid"));
		if (m == null) {
			return new MeetingServer.Reply() {{ status = 403; }};
		}
		r.session.meeting = m.getString("meetingid");
		return new JSONObject().put("uname", s.user(r.uid()).getString("name"));
	}

	/** The modules of a meeting: every "apps*" list of the data files, each module naming its meetings. */
	private Object userapps(Req r) throws Exception {
		String confid = r.p("confid");
		if (meeting(r.uid(), confid) == null) {
			return new JSONArray();
		}
		JSONArray out = new JSONArray();
		for (Iterator<String> it = s.data.keys(); it.hasNext();) {
			String key = it.next();
			if (!key.startsWith("apps")) {
				continue;
			}
			JSONArray apps = s.data.getJSONArray(key);
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				if (contains(app.getJSONArray("meetings"), confid)) {
					JSONObject a = new JSONObject(app.toString());
					a.remove("meetings");
					out.put(a);
				}
			}
		}
		return out;
	}

	/** The current meeting's notifications that the user has not pulled yet (the app stores them and merges new ones). */
	private Object notifypull(Req r) throws Exception {
		String confid = r.p("confid") != null ? r.p("confid") : r.meeting();
		JSONArray out = new JSONArray();
		JSONArray all = s.data.optJSONArray("notifications");
		Set<Integer> pulled = mPulled.computeIfAbsent(r.uid(), k -> ConcurrentHashMap.newKeySet());
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			if (n.getString("meetingid").equals(confid) && pulled.add(i)) {
				out.put(new JSONObject(n.toString()));
			}
		}
		return new JSONObject().put("notifications", out);
	}

	/** The meeting-room right: users with a company group may book rooms. */
	private Object meetingRoomRight(Req r) throws Exception {
		JSONObject u = s.user(r.p("uid"));
		String group = u == null ? "" : u.optString("group_id");
		return new JSONObject().put("group_id", group).put("status", group.length() > 0)
				.put("message", group.length() > 0 ? "" : "You have no right to book meeting rooms").put("userid", r.p("uid"));
	}

	private Object updatepassword(Req r) throws Exception {
		JSONObject u = s.user(r.uid());
		if (!u.getString("password").equals(r.p("expsd"))) {
			return new JSONObject().put("status", false).put("message", "The old password is wrong");
		}
		u.put("password", r.p("newpsd"));
		return new JSONObject().put("status", true).put("message", "");
	}

	private Object logout(Req r) throws Exception {
		logouts.add(new JSONObject().put("uid", r.uid()).put("grade", r.p("grade")).put("feedback", r.p("feedback")));
		s.logout(r.session);
		return "";
	}

	public List<JSONObject> meetingsOf(String uid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = s.data.getJSONArray("meetings");
		for (int i = 0; i < all.length(); i++) {
			if (contains(all.getJSONObject(i).getJSONArray("members"), uid)) {
				out.add(all.getJSONObject(i));
			}
		}
		return out;
	}

	public JSONObject meeting(String uid, String id) throws Exception {
		for (JSONObject m : meetingsOf(uid)) {
			if (m.getString("meetingid").equals(id)) {
				return m;
			}
		}
		return null;
	}

	public static boolean contains(JSONArray a, String v) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(v)) {
				return true;
			}
		}
		return false;
	}
}
