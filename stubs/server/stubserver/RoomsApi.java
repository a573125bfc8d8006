/*
 * Part of the meeting server stand-in: meeting rooms and their bookings. Rooms and bookings are seeded from
 * stubs/server/data/rooms.json ("rooms_rooms", "rooms_bookings"); bookings made and cancelled through the app
 * change the later lists. The user's lists are incremental: rows changed at or after the update_time sent.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.MeetingServer.Req;

public class RoomsApi {

	private final MeetingServer s;
	private final JSONArray rooms;
	private final JSONArray bookings;

	RoomsApi(MeetingServer server) throws Exception {
		s = server;
		rooms = s.data.getJSONArray("rooms_rooms");
		bookings = s.data.getJSONArray("rooms_bookings");
		s.authed("meetingroom", this::rooms);
		s.authed("mymeetingbooking", this::myDates);
		s.authed("mymeetingbookinglist", this::myBookings);
		s.authed("meetingbookinglist", this::dayBookings);
		s.authed("meetingbooking", this::book);
		s.authed("canclemeetingbooking", this::cancel);
	}

	/** All rooms of a company group, locked ones included. */
	private Object rooms(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rooms.length(); i++) {
			if (rooms.getJSONObject(i).getString("group_id").equals(r.p("group_id"))) {
				out.put(rooms.getJSONObject(i));
			}
		}
		return out;
	}

	/** The user's booked days: the active bookings counted per day, for the days changed since update_time. */
	private synchronized Object myDates(Req r) throws Exception {
		Map<String, JSONObject> days = new TreeMap<String, JSONObject>();
		for (int i = 0; i < bookings.length(); i++) {
			JSONObject b = bookings.getJSONObject(i);
			if (!b.getString("uid").equals(r.p("uid"))) {
				continue;
			}
			JSONObject d = days.get(b.getString("dateday"));
			if (d == null) {
				d = new JSONObject().put("id", String.valueOf(days.size() + 1)).put("bookingdate", b.getString("dateday"))
						.put("bookingcount", 0).put("update_time", "").put("bookingpeople", r.p("uid"));
				days.put(b.getString("dateday"), d);
			}
			if (b.getString("status").equals("1")) {
				d.put("bookingcount", d.getInt("bookingcount") + 1);
			}
			if (b.getString("update_time").compareTo(d.getString("update_time")) > 0) {
				d.put("update_time", b.getString("update_time"));
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject d : days.values()) {
			if (d.getString("update_time").compareTo(r.p("update_time")) >= 0) {
				out.put(d.put("bookingcount", String.valueOf(d.getInt("bookingcount"))));
			}
		}
		return out;
	}

	/** The user's bookings, cancelled ones too (status "0"), changed since update_time. */
	private synchronized Object myBookings(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < bookings.length(); i++) {
			JSONObject b = bookings.getJSONObject(i);
			if (b.getString("uid").equals(r.p("uid")) && b.getString("update_time").compareTo(r.p("update_time")) >= 0) {
				out.put(row(b).put("bookingpeople", b.getString("uid")));
			}
		}
		return out;
	}

	/** The active bookings of the given rooms on one day. */
	private synchronized Object dayBookings(Req r) throws Exception {
		List<String> ids = Arrays.asList(r.p("room_id").split(","));
		String day = day(r.p("bookingdate"));
		JSONArray out = new JSONArray();
		for (int i = 0; i < bookings.length(); i++) {
			JSONObject b = bookings.getJSONObject(i);
			if (b.getString("status").equals("1") && b.getString("dateday").equals(day) && ids.contains(b.getString("room_id"))) {
				out.put(row(b).put("bookingpeople", s.user(b.getString("uid")).getString("name")));
			}
		}
		return out;
	}

	/** Books a room for the session's user; a missing field, an end not after the start or a clash is refused. */
	private synchronized Object book(Req r) throws Exception {
		JSONObject room = room(r.p("room_id"));
		String title = r.p("title");
		if (room == null || "1".equals(room.getString("is_lock"))) {
			return answer(false, "This room can't be booked");
		}
		if (title == null || title.isEmpty() || r.p("dateday") == null || r.p("start_time") == null || r.p("end_time") == null) {
			return answer(false, "Title, day, start and end are required");
		}
		String day = day(r.p("dateday")), start = time(r.p("start_time")), end = time(r.p("end_time"));
		if (end.compareTo(start) <= 0) {
			return answer(false, "The end must come after the start");
		}
		for (int i = 0; i < bookings.length(); i++) {
			JSONObject b = bookings.getJSONObject(i);
			if (b.getString("status").equals("1") && b.getString("room_id").equals(room.getString("id")) && b.getString("dateday").equals(day)
					&& start.compareTo(b.getString("end_time")) < 0 && b.getString("start_time").compareTo(end) < 0) {
				return answer(false, room.getString("room_name") + " is already booked from " + b.getString("start_time").substring(0, 5)
						+ " to " + b.getString("end_time").substring(0, 5));
			}
		}
		bookings.put(new JSONObject().put("id", String.valueOf(bookings.length() + 1)).put("room_id", room.getString("id")).put("title", title)
				.put("dateday", day).put("start_time", start).put("end_time", end)
				.put("description", r.p("description") == null ? "" : r.p("description")).put("status", "1").put("uid", r.uid())
				.put("update_time", now()));
		return answer(true, "");
	}

	/** Cancels an active booking; only its booker may. */
	private synchronized Object cancel(Req r) throws Exception {
		for (int i = 0; i < bookings.length(); i++) {
			JSONObject b = bookings.getJSONObject(i);
			if (b.getString("id").equals(r.p("id")) && b.getString("status").equals("1")) {
				if (!b.getString("uid").equals(r.uid())) {
					return answer(false, "Only the booker can cancel this booking");
				}
				b.put("status", "0").put("update_time", now());
				return answer(true, "");
			}
		}
		return answer(false, "No such booking");
	}

	private JSONObject row(JSONObject b) throws Exception {
		return new JSONObject().put("id", b.getString("id")).put("room_id", b.getString("room_id"))
				.put("room_name", room(b.getString("room_id")).getString("room_name")).put("title", b.getString("title"))
				.put("dateday", b.getString("dateday")).put("start_time", b.getString("start_time")).put("end_time", b.getString("end_time"))
				.put("description", b.getString("description")).put("status", b.getString("status"))
				.put("update_time", b.getString("update_time")).put("phone", b.getString("uid"));
	}

	private JSONObject room(String id) throws Exception {
		return MeetingServer.find(rooms, "id", id);
	}

	private static JSONObject answer(boolean ok, String message) throws Exception {
		return new JSONObject().put("status", ok).put("message", message);
	}

	/** "2030-5-9" as sent by the app to "2030-05-09". */
	private static String day(String ymd) {
		String[] p = ymd.split("-");
		return String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	/** "9:30" as sent by the app to "09:30:00". */
	private static String time(String hm) {
		String[] p = hm.split(":");
		return String.format("%02d:%02d:00", Integer.parseInt(p[0]), Integer.parseInt(p[1]));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
