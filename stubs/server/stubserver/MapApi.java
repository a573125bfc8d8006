/*
 * Part of the meeting server stand-in: the meeting place (meetingmap), check-ins (checklist, locationcheckin2, twodcheckin2),
 * lodging (mylodgement), the trip (mytrip), the travel receipt (myjourney2, journeysubmit2) and the pictures under
 * /files/pic/. State is seeded from stubs/server/data/map.json ("map_*" keys, per meeting and user); check-ins and receipts
 * are kept and change later replies.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import stubserver.MeetingServer.Req;

public class MapApi {

	private final MeetingServer s;

	MapApi(MeetingServer server) throws Exception {
		s = server;
		s.authed("meetingmap", this::meetingmap);
		s.authed("checklist", this::checklist);
		s.authed("locationcheckin2", r -> checkin(r, false));
		s.authed("twodcheckin2", r -> checkin(r, true));
		s.authed("mylodgement", r -> {
			JSONObject l = ofUser("map_lodgings", r);
			return l == null ? new JSONObject() : l;
		});
		s.authed("mytrip", this::mytrip);
		s.authed("myjourney2", r -> {
			Object legs = ofUser("map_journeys", r);
			return legs == null ? new JSONArray() : legs;
		});
		s.authed("journeysubmit2", this::journeysubmit);
		JSONObject pics = s.data.optJSONObject("map_pictures");
		for (Iterator<String> it = pics == null ? null : pics.keys(); it != null && it.hasNext();) {
			String name = it.next();
			JSONObject spec = pics.getJSONObject(name);
			s.open("/files/pic/" + name, r -> picture(spec));
		}
	}

	/** The value under data[key][meeting][uid], or null. */
	@SuppressWarnings("unchecked")
	private <T> T ofUser(String key, Req r) throws Exception {
		JSONObject m = s.data.optJSONObject(key) == null ? null : s.data.getJSONObject(key).optJSONObject(String.valueOf(r.meeting()));
		return m == null ? null : (T) m.opt(r.uid());
	}

	private Object meetingmap(Req r) throws Exception {
		JSONObject places = s.data.getJSONObject("map_places");
		return places.has(String.valueOf(r.meeting())) ? places.getJSONObject(r.meeting()) : "";
	}

	private JSONArray checkins(Req r) throws Exception {
		JSONArray all = s.data.getJSONObject("map_checkins").optJSONArray(String.valueOf(r.meeting()));
		return all == null ? new JSONArray() : all;
	}

	/** The ids the user has checked in, kept in data.map_checked[meeting][uid]. */
	private JSONArray checked(Req r) throws Exception {
		JSONObject all = s.data.getJSONObject("map_checked");
		if (!all.has(r.meeting())) {
			all.put(r.meeting(), new JSONObject());
		}
		JSONObject m = all.getJSONObject(r.meeting());
		if (!m.has(r.uid())) {
			m.put(r.uid(), new JSONArray());
		}
		return m.getJSONArray(r.uid());
	}

	/** 0 when over, 1 when open, 2 when not started yet. */
	private static int validate(JSONObject c) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date now = new Date();
		return now.after(f.parse(c.getString("end"))) ? 0 : now.before(f.parse(c.getString("start"))) ? 2 : 1;
	}

	private Object checklist(Req r) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = checkins(r);
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			JSONObject o = new JSONObject().put("checkinid", c.getInt("checkinid")).put("checkintype", c.getInt("checkintype"))
					.put("haschecked", CoreApi.contains(checked(r), String.valueOf(c.getInt("checkinid"))))
					.put("validate", validate(c)).put("title", c.getString("title"))
					.put("checktime", c.getString("start") + " - " + c.getString("end"));
			if (c.getInt("checkintype") != 1) {
				o.put("radius", c.getInt("radius")).put("lat", c.getDouble("lat")).put("lon", c.getDouble("lon"));
			}
			out.put(o);
		}
		return new JSONObject().put("checkins", out);
	}

	/**
	 * A check-in by place (the app has measured the distance) or by QR code (the code must be the check-in's own). Refused
	 * when the check-in does not take that way, is not open, or was already made.
	 */
	private Object checkin(Req r, boolean qr) throws Exception {
		JSONObject c = null;
		JSONArray all = checkins(r);
		for (int i = 0; i < all.length(); i++) {
			if (String.valueOf(all.getJSONObject(i).getInt("checkinid")).equals(r.p("checkinid"))) {
				c = all.getJSONObject(i);
			}
		}
		String reason = null;
		if (c == null) {
			reason = "There is no such check-in";
		} else if (c.getInt("checkintype") == (qr ? 0 : 1)) {
			reason = qr ? "This check-in is made at the place, not by QR code" : "This check-in needs its QR code";
		} else if (validate(c) != 1) {
			reason = "This check-in is not open";
		} else if (CoreApi.contains(checked(r), r.p("checkinid"))) {
			reason = "You have already checked in";
		} else if (qr && !c.getString("code").equals(scanned(r.p("twod")))) {
			reason = "This QR code is not the one of \"" + c.getString("title") + "\"";
		}
		if (reason != null) {
			return new JSONObject().put("succ", false).put("reason", reason);
		}
		checked(r).put(c.getInt("checkinid"));
		return new JSONObject().put("succ", true).put("reason", "Checked in: " + c.getString("title"));
	}

	/** The code in a scanned text: what follows the last '@' of the app's prefix; null without one. */
	private static String scanned(String twod) {
		int at = twod == null ? -1 : twod.lastIndexOf('@');
		return at < 0 ? null : twod.substring(at + 1);
	}

	private Object mytrip(Req r) throws Exception {
		JSONObject out = new JSONObject();
		JSONObject driver = ofUser("map_drivers", r);
		if (driver != null) {
			out.put("driver", driver);
		}
		JSONObject lodging = ofUser("map_lodgings", r);
		if (lodging != null) {
			out.put("lodgement", lodging);
		}
		JSONArray groups = new JSONArray();
		JSONArray all = s.data.getJSONObject("map_groups").optJSONArray(String.valueOf(r.meeting()));
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if (CoreApi.contains(g.getJSONArray("members"), r.uid())) {
				groups.put(new JSONObject().put("title", g.get("title")).put("place", g.get("place")).put("host", g.get("host"))
						.put("time", g.get("time")));
			}
		}
		if (groups.length() > 0) {
			out.put("groups", groups);
		}
		return out;
	}

	/** Stores both legs; a leg with pick-up needs its transport, number and a "yyyy/MM/dd-HH:mm:ss" time. */
	private Object journeysubmit(Req r) throws Exception {
		JSONArray legs = new JSONArray();
		String[][] keys = { { "tele", "pickup", "vehicle", "number", "time" }, { "backtele", "backpickup", "backvehicle", "backnumber", "backtime" } };
		for (int i = 0; i < 2; i++) {
			String[] k = keys[i];
			boolean pickup = "true".equals(r.p(k[1]));
			String vehicle = r.p(k[2]) == null ? "" : r.p(k[2]), number = r.p(k[3]) == null ? "" : r.p(k[3]), time = r.p(k[4]) == null ? "" : r.p(k[4]);
			if (pickup) {
				try {
					new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").parse(time);
				} catch (ParseException e) {
					return new JSONObject().put("submit", false);
				}
				if (vehicle.isEmpty() || number.isEmpty()) {
					return new JSONObject().put("submit", false);
				}
			}
			legs.put(new JSONObject().put("iscome", i == 0).put("tele", r.p(k[0]) == null ? "" : r.p(k[0]))
					.put("comment", i == 0 && r.p("comment") != null ? r.p("comment") : "").put("pickup", pickup)
					.put("vehicle", vehicle).put("number", number).put("time", time));
		}
		JSONObject all = s.data.getJSONObject("map_journeys");
		if (!all.has(r.meeting())) {
			all.put(r.meeting(), new JSONObject());
		}
		all.getJSONObject(r.meeting()).put(r.uid(), legs);
		return new JSONObject().put("submit", true);
	}

	/** A seat plan: rows x cols seats in the given colour below a grey stage. */
	private Object picture(JSONObject spec) throws Exception {
		int rows = spec.getInt("rows"), cols = spec.getInt("cols"), seat = 24;
		BufferedImage img = new BufferedImage(cols * seat + seat, rows * seat + 3 * seat, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.GRAY);
		g.fillRect(seat, seat / 2, cols * seat - seat, seat);
		g.setColor(new Color(Integer.parseInt(spec.getString("colour"), 16)));
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				g.fillRect(seat / 2 + j * seat + 2, 2 * seat + i * seat + 2, seat - 4, seat - 4);
			}
		}
		return MeetingServer.png(img);
	}
}
