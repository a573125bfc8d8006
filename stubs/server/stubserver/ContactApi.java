/*
 * Part of the meeting server stand-in: the guest directory of each meeting (guests2, with its version
 * check) and a guest's detail (guestdetail). State is seeded from stubs/server/data/contact.json
 * ("contact_meetings": per meeting its version, organizations and guests).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.MeetingServer.Reply;
import stubserver.MeetingServer.Req;

public class ContactApi {

	/** The fields of a guest that the directory lists. */
	private static final String[] LIST_FIELDS = { "guestid", "name", "icon", "department", "position", "priority", "tele", "email" };
	private static final String[] DETAIL_FIELDS = { "name", "position", "tele", "department", "email", "description", "icon",
			"lodgement", "gender", "nation", "topics" };

	private final MeetingServer s;

	ContactApi(MeetingServer server) {
		s = server;
		s.authed("guests2", this::guests);
		s.authed("guestdetail", this::guestdetail);
	}

	/** The session's meeting's directory, or only update:false when the client has its version already. */
	private Object guests(Req r) throws Exception {
		JSONObject m = directory(r.meeting());
		long version = m == null ? 0 : m.getLong("version");
		if (m == null || Long.parseLong(r.p("version")) == version) {
			return new JSONObject().put("update", false).put("version", version);
		}
		JSONArray guests = new JSONArray();
		JSONArray all = m.getJSONArray("guests");
		for (int i = 0; i < all.length(); i++) {
			guests.put(new JSONObject(all.getJSONObject(i), LIST_FIELDS));
		}
		return new JSONObject().put("update", true).put("version", version)
				.put("orgs", new JSONArray(m.getJSONArray("orgs").toString())).put("guests", guests);
	}

	private Object guestdetail(Req r) throws Exception {
		JSONObject m = directory(r.meeting());
		JSONArray all = m == null ? new JSONArray() : m.getJSONArray("guests");
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if (g.getString("guestid").equals(r.p("guestid"))) {
				return new JSONObject(g, DETAIL_FIELDS);
			}
		}
		Reply reply = new Reply();
		reply.status = 404;
		return reply;
	}

	private JSONObject directory(String meeting) {
		JSONObject meetings = s.data.optJSONObject("contact_meetings");
		return meetings == null || meeting == null ? null : meetings.optJSONObject(meeting);
	}
}
