/*
 * Part of the meeting server stand-in: feedback (advise), service phones (stele), the custom module's page (/pages/...),
 * meals and tables (meals), working groups (grouplist) with their seat-map pictures (/files/seats/...), action items
 * (actionlist) and their progress reports (actionlogsubmit). State is seeded from stubs/server/data/services.json
 * ("services_*" keys, per meeting); feedback is kept in "services_advice", and a progress report changes the action item
 * in later replies.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;


import stubserver.MeetingServer.Reply;
import stubserver.MeetingServer.Req;

public class ServicesApi {

	private final MeetingServer s;

	ServicesApi(MeetingServer server) throws Exception {
		s = server;
		s.authed("advise", this::advise);
		s.authed("stele", r -> perMeeting("services_phones", r, new JSONArray()));
		s.authed("meals", this::meals);
		s.authed("grouplist", this::grouplist);
		s.authed("actionlist", this::actionlist);
		s.authed("actionlogsubmit", this::actionlogsubmit);
		JSONObject pages = s.data.getJSONObject("services_pages");
		for (Iterator<String> it = pages.keys(); it.hasNext();) {
			String path = it.next();
			s.open(path, r -> page(pages.getString(path)));
		}
		JSONObject groups = s.data.getJSONObject("services_groups");
		for (Iterator<String> it = groups.keys(); it.hasNext();) {
			String meeting = it.next();
			JSONArray list = groups.getJSONArray(meeting);
			for (int i = 0; i < list.length(); i++) {
				JSONObject g = list.getJSONObject(i);
				if (g.has("seats")) {
					s.open(seatPath(meeting, g), r -> seatMap(g));
				}
			}
		}
		s.data.put("services_advice", new JSONArray());
	}

	@SuppressWarnings("unchecked")
	private <T> T perMeeting(String key, Req r, T none) throws Exception {
		Object v = s.data.getJSONObject(key).opt(String.valueOf(r.meeting()));
		return v == null ? none : (T) v;
	}

	private String myName(Req r) throws Exception {
		return s.user(r.uid()).getString("name");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").format(new Date());
	}

	private static String names(JSONArray a) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			sb.append(i == 0 ? "" : ",").append(a.getString(i));
		}
		return sb.toString();
	}

	/** Feedback of the session's user, kept in data.services_advice (uid, meeting, advise, time); an empty one is refused. */
	private synchronized Object advise(Req r) throws Exception {
		String text = r.p("advise") == null ? "" : r.p("advise").trim();
		if (text.isEmpty()) {
			return new JSONObject().put("submit", false);
		}
		s.data.getJSONArray("services_advice").put(new JSONObject().put("uid", r.uid()).put("meeting", r.meeting()).put("advise", text).put("time", now()));
		return new JSONObject().put("submit", true);
	}

	private static Reply page(String html) {
		Reply reply = new Reply();
		reply.type = "text/html; charset=UTF-8";
		reply.body = html.getBytes(StandardCharsets.UTF_8);
		return reply;
	}

	/** The meeting's meals in time order (a day's meals together) and their tables, members joined by commas. */
	private Object meals(Req r) throws Exception {
		JSONObject m = perMeeting("services_meals", r, new JSONObject().put("meals", new JSONArray()).put("tables", new JSONArray()));
		List<JSONObject> meals = new ArrayList<JSONObject>();
		for (int i = 0; i < m.getJSONArray("meals").length(); i++) {
			meals.add(m.getJSONArray("meals").getJSONObject(i));
		}
		meals.sort((a, b) -> a.optString("stime").compareTo(b.optString("stime")));
		JSONArray tables = new JSONArray();
		for (int i = 0; i < m.getJSONArray("tables").length(); i++) {
			JSONObject t = new JSONObject(m.getJSONArray("tables").getJSONObject(i).toString());
			tables.put(t.put("members", names(t.getJSONArray("members"))));
		}
		return new JSONObject().put("meals", new JSONArray(meals)).put("tables", tables);
	}

	private static String seatPath(String meeting, JSONObject g) throws Exception {
		return "/files/seats/" + meeting + "-" + g.getInt("id") + ".png";
	}

	/** The meeting's working groups in time order; a group with a seat plan links its seat map. */
	private Object grouplist(Req r) throws Exception {
		List<JSONObject> groups = new ArrayList<JSONObject>();
		JSONArray all = perMeeting("services_groups", r, new JSONArray());
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			JSONObject o = new JSONObject();
			for (String k : new String[] {"id", "title", "time", "place", "content", "host"}) {
				o.put(k, g.get(k));
			}
			o.put("members", names(g.getJSONArray("members")));
			if (g.has("seats")) {
				o.put("seats", "http://meeting-server.example" + seatPath(r.meeting(), g));
			}
			groups.add(o);
		}
		groups.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
		return new JSONObject().put("groups", new JSONArray(groups));
	}

	/** The group's seat plan: a table at the top, then rows of seats, as many taken as it has members. */
	private static Reply seatMap(JSONObject g) throws Exception {
		int rows = g.getJSONObject("seats").getInt("rows"), cols = g.getJSONObject("seats").getInt("cols"), seat = 24;
		int taken = g.getJSONArray("members").length();
		BufferedImage img = new BufferedImage(cols * seat + seat, rows * seat + 3 * seat, BufferedImage.TYPE_INT_RGB);
		Graphics gr = img.getGraphics();
		gr.setColor(Color.WHITE);
		gr.fillRect(0, 0, img.getWidth(), img.getHeight());
		gr.setColor(new Color(0x8d6e63));
		gr.fillRect(seat, seat / 2, cols * seat - seat, seat);
		for (int i = 0; i < rows * cols; i++) {
			gr.setColor(i < taken ? new Color(0x3949ab) : Color.LIGHT_GRAY);
			gr.fillRect(seat / 2 + (i % cols) * seat + 2, 2 * seat + (i / cols) * seat + 2, seat - 4, seat - 4);
		}
		return MeetingServer.png(img);
	}

	private static JSONObject item(JSONObject a) throws Exception {
		JSONObject o = new JSONObject(a.toString());
		o.put("owner", names(a.getJSONArray("owner"))).put("reference", names(a.getJSONArray("reference")));
		return o;
	}

	/** The action items the user owns, and those that name the user as a reference. */
	private Object actionlist(Req r) throws Exception {
		String me = myName(r);
		JSONArray owner = new JSONArray(), refer = new JSONArray();
		JSONArray all = perMeeting("services_actions", r, new JSONArray());
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (CoreApi.contains(a.getJSONArray("owner"), me)) {
				owner.put(item(a));
			} else if (CoreApi.contains(a.getJSONArray("reference"), me)) {
				refer.put(item(a));
			}
		}
		return new JSONObject().put("ownerlist", owner).put("referlist", refer);
	}

	/** A progress report (0-100 and a log) on an item the user owns; it becomes the item's progress and last log. */
	private synchronized Object actionlogsubmit(Req r) throws Exception {
		JSONArray all = perMeeting("services_actions", r, new JSONArray());
		int process;
		try {
			process = Integer.parseInt(r.p("process"));
		} catch (NumberFormatException e) {
			return new JSONObject().put("submit", false);
		}
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (String.valueOf(a.getInt("actionid")).equals(r.p("actionid"))) {
				if (!CoreApi.contains(a.getJSONArray("owner"), myName(r)) || process < 0 || process > 100) {
					break;
				}
				a.put("process", process).put("log", r.p("actionlog") == null ? "" : r.p("actionlog"))
						.put("logger", myName(r)).put("logtime", now());
				return new JSONObject().put("submit", true);
			}
		}
		return new JSONObject().put("submit", false);
	}
}
