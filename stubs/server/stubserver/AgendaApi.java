/*
 * Part of the meeting server stand-in: the agenda (calendar, calendarforum, topicdetail), the discussion topics and their
 * comments (sublist, subevalist, subeva, subevadel), the questions to speakers (topicquestionlist, questevalist, questeva,
 * questionevadel), the live text and videos (topicsituationlist, speechdetail, topicvideolist), a topic's slides with their
 * comments and screen sync (docpages, doccommentlist, doccommentsub, doccommentdel, docsyncstat, docsyncsub) and the slide
 * pictures (/files/slide). State is seeded from stubs/server/data/agenda.json ("agenda_meetings": per meeting); comments and
 * questions posted are kept, listed afterwards and deleted only by their author; the sync state is kept per document.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;


import stubserver.MeetingServer.Reply;
import stubserver.MeetingServer.Req;

public class AgendaApi {

	/** Documents whose presenter has started the screen sync, as "meeting/docid". */
	public final Set<String> syncing = new HashSet<String>();

	private final MeetingServer s;

	AgendaApi(MeetingServer server) {
		s = server;
		s.authed("calendar", this::calendar);
		s.authed("calendarforum", this::calendarforum);
		s.authed("topicdetail", this::topicdetail);
		s.authed("sublist", this::sublist);
		s.authed("subevalist", r -> comments(r, "subject_comments", "sid", "seid", "seid", 12));
		s.authed("subeva", r -> post(r, "subject_comments", "sid", "seid"));
		s.authed("subevadel", r -> delete(r, "subject_comments", "seid", "seid"));
		s.authed("topicquestionlist", this::topicquestionlist);
		s.authed("questevalist", r -> comments(r, "questions", "tid", "teid", "teid", 12));
		s.authed("questeva", r -> post(r, "questions", "tid", "teid"));
		s.authed("questionevadel", r -> delete(r, "questions", "teid", "qid"));
		s.authed("topicsituationlist", this::topicsituationlist);
		s.authed("speechdetail", this::speechdetail);
		s.authed("topicvideolist", this::topicvideolist);
		s.authed("docpages", this::docpages);
		s.authed("doccommentlist", this::doccommentlist);
		s.authed("doccommentsub", this::doccommentsub);
		s.authed("doccommentdel", this::doccommentdel);
		s.authed("docsyncstat", r -> new JSONObject().put("issync", syncing.contains(r.meeting() + "/" + r.p("docid"))));
		s.authed("docsyncsub", this::docsyncsub);
		s.open("/files/slide", this::slide);
	}

	/** The agenda of the session's meeting (an empty one for a meeting without agenda). */
	private JSONObject agenda(Req r) throws Exception {
		JSONObject all = s.data.getJSONObject("agenda_meetings");
		JSONObject m = all.optJSONObject(String.valueOf(r.meeting()));
		return m != null ? m : new JSONObject("{days:[],forums:[],topics:{},docs:{},doc_comments:[],questions:[],speech:[],"
				+ "videos:[],subjects:[],subject_comments:[]}");
	}

	private Object calendar(Req r) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray days = agenda(r).getJSONArray("days");
		for (int i = 0; i < days.length(); i++) {
			JSONObject d = days.getJSONObject(i);
			out.put(new JSONObject().put("date", d.get("date")).put("tag", d.get("tag")).put("now", d.optBoolean("now")));
		}
		return out;
	}

	/** The forums of a day, each with its topics in the order the forum names them. */
	private Object calendarforum(Req r) throws Exception {
		JSONObject a = agenda(r);
		JSONArray out = new JSONArray();
		JSONArray forums = a.getJSONArray("forums");
		for (int i = 0; i < forums.length(); i++) {
			JSONObject f = forums.getJSONObject(i);
			if (!f.getString("date").equals(r.p("date"))) {
				continue;
			}
			JSONArray topics = new JSONArray();
			JSONArray tids = f.getJSONArray("topics");
			for (int j = 0; j < tids.length(); j++) {
				JSONObject t = a.getJSONObject("topics").getJSONObject(tids.getString(j));
				topics.put(new JSONObject(t, new String[] { "title", "speaker", "from", "portrait", "stime", "etime", "opendetail" })
						.put("tid", tids.getString(j)));
			}
			out.put(new JSONObject(f, new String[] { "fid", "title", "stitle", "birdview", "place", "host", "stime", "etime" })
					.put("topics", topics));
		}
		return out;
	}

	private Object topicdetail(Req r) throws Exception {
		JSONObject t = agenda(r).getJSONObject("topics").optJSONObject(String.valueOf(r.p("tid")));
		if (t == null) {
			return notFound();
		}
		String doc = t.getString("docid");
		return new JSONObject(t, new String[] { "title", "speaker", "guestid", "from", "portrait", "resume", "abstr", "openspeech",
				"openquestion", "place", "stime", "etime" }).put("tid", r.p("tid")).put("ppt", doc.length() > 0)
				.put("ppturl", doc.length() > 0 ? "http://meeting-server.example/api/docpages?docid=" + doc : "");
	}

	/** The discussion topics, each with its number of comments and the time of the last one. */
	private Object sublist(Req r) throws Exception {
		JSONObject a = agenda(r);
		JSONArray out = new JSONArray();
		JSONArray subjects = a.getJSONArray("subjects");
		for (int i = 0; i < subjects.length(); i++) {
			JSONObject sub = subjects.getJSONObject(i);
			List<JSONObject> list = of(a.getJSONArray("subject_comments"), "sid", sub.getString("sid"));
			String last = list.isEmpty() ? sub.getString("created") : list.get(list.size() - 1).getString("time");
			out.put(new JSONObject().put("sid", sub.getInt("sid")).put("title", sub.getString("title")).put("hot", list.size())
					.put("lastupdate", last));
		}
		return out;
	}

	/** The topics open to questions, each with its number of questions. */
	private Object topicquestionlist(Req r) throws Exception {
		JSONObject a = agenda(r);
		JSONArray out = new JSONArray();
		JSONObject topics = a.getJSONObject("topics");
		for (String tid : sorted(topics)) {
			JSONObject t = topics.getJSONObject(tid);
			if (t.getBoolean("openquestion")) {
				out.put(new JSONObject(t, new String[] { "title", "speaker", "from", "stime", "etime", "place", "abstr" })
						.put("tid", Integer.parseInt(tid)).put("hot", of(a.getJSONArray("questions"), "tid", tid).size()));
			}
		}
		return out;
	}

	/** A page of the comments (or questions) on one topic, newest first, older than the one named by the cursor. */
	private Object comments(Req r, String key, String owner, String id, String cursor, int page) throws Exception {
		List<JSONObject> all = of(agenda(r).getJSONArray(key), owner, r.p(owner));
		JSONArray out = new JSONArray();
		for (int i = all.size() - 1; i >= 0 && out.length() < page; i--) {
			JSONObject c = all.get(i);
			if (r.p(cursor) != null && c.getInt(id) >= Integer.parseInt(r.p(cursor))) {
				continue;
			}
			out.put(new JSONObject().put(id, c.getInt(id)).put("eva", c.getString("eva")).put("name", name(c.getString("uid")))
					.put("time", c.getString("time")).put("upcount", c.getInt("upcount")).put("mine", c.getString("uid").equals(r.uid())));
		}
		return new JSONObject().put("list", out);
	}

	/** A comment (or question) by the session's user; an empty one is refused. */
	private Object post(Req r, String key, String owner, String id) throws Exception {
		String eva = r.p("eva") == null ? "" : r.p("eva").trim();
		if (eva.isEmpty() || r.p(owner) == null) {
			return new JSONObject().put("submit", false);
		}
		JSONArray all = agenda(r).getJSONArray(key);
		all.put(new JSONObject().put(id, nextId(all, id)).put(owner, r.p(owner)).put("uid", r.uid()).put("eva", eva)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("upcount", 0));
		return new JSONObject().put("submit", true).put("audit", false);
	}

	/** Deletes a comment (or question) of the session's user. */
	private Object delete(Req r, String key, String id, String param) throws Exception {
		JSONArray all = agenda(r).getJSONArray(key);
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (String.valueOf(c.getInt(id)).equals(r.p(param)) && c.getString("uid").equals(r.uid())) {
				all.remove(i);
				return new JSONObject().put("submit", true);
			}
		}
		return new JSONObject().put("submit", false);
	}

	/** The topics with live text or video, and whether each is coming, open or closed. */
	private Object topicsituationlist(Req r) throws Exception {
		JSONObject topics = agenda(r).getJSONObject("topics");
		JSONArray out = new JSONArray();
		for (String tid : sorted(topics)) {
			JSONObject t = topics.getJSONObject(tid);
			if (t.getBoolean("openspeech")) {
				out.put(new JSONObject().put("tid", tid).put("title", t.getString("title"))
						.put("sdate", t.getString("stime").substring(11, 16)).put("edate", t.getString("etime").substring(11, 16))
						.put("situation", t.getString("live").equals("open") ? "open" : t.getString("live").equals("close") ? "close" : "coming"));
			}
		}
		return out;
	}

	/** The live text of a topic, newest first, "len" entries older than "spid"; an entry may show a slide picture. */
	private Object speechdetail(Req r) throws Exception {
		List<JSONObject> all = of(agenda(r).getJSONArray("speech"), "tid", r.p("tid"));
		int len = r.p("len") == null ? 10 : Integer.parseInt(r.p("len"));
		JSONArray out = new JSONArray();
		for (int i = all.size() - 1; i >= 0 && out.length() < len; i--) {
			JSONObject e = all.get(i);
			if (r.p("spid") != null && e.getInt("spid") >= Integer.parseInt(r.p("spid"))) {
				continue;
			}
			JSONObject o = new JSONObject().put("spid", e.getInt("spid")).put("time", e.getString("time")).put("text", e.getString("text"));
			if (e.has("doc")) {
				String pic = "http://meeting.example/files/slide?doc=" + e.getString("doc") + "&page=" + e.getInt("page");
				o.put("pic", pic).put("thumbnail", pic + "&thumb=1");
			}
			out.put(o);
		}
		return out;
	}

	/** The videos of a topic, newest first, "length" of them older than "evaid". */
	private Object topicvideolist(Req r) throws Exception {
		List<JSONObject> all = of(agenda(r).getJSONArray("videos"), "tid", r.p("tid"));
		int len = r.p("length") == null ? 10 : Integer.parseInt(r.p("length"));
		JSONArray out = new JSONArray();
		for (int i = all.size() - 1; i >= 0 && out.length() < len; i--) {
			JSONObject v = all.get(i);
			if (r.p("evaid") != null && v.getInt("vid") >= Integer.parseInt(r.p("evaid"))) {
				continue;
			}
			out.put(new JSONObject(v, new String[] { "vid", "time", "title", "keyword", "duration" })
					.put("url", "http://meeting.example/files/video/" + v.getInt("vid") + ".mp4"));
		}
		return out;
	}

	/** A document's pages: who may drive the screen sync, and per page its picture and the comments the user can see. */
	private Object docpages(Req r) throws Exception {
		JSONObject a = agenda(r);
		JSONObject d = a.getJSONObject("docs").optJSONObject(String.valueOf(r.p("docid")));
		if (d == null) {
			return notFound();
		}
		JSONArray pics = new JSONArray();
		JSONArray pages = d.getJSONArray("pages");
		for (int i = 0; i < pages.length(); i++) {
			long picid = pages.getJSONObject(i).getLong("picid");
			pics.put(new JSONObject().put("pic", "http://meeting-server.example/files/slide?doc=" + r.p("docid") + "&page=" + (i + 1))
					.put("picid", picid).put("count", visibleComments(r, picid).size()));
		}
		return new JSONObject().put("push", d.getString("presenter").equals(r.uid())).put("screen", d.getBoolean("screen"))
				.put("docid", r.p("docid")).put("pics", pics);
	}

	/** The public comments on a page and the user's own private ones. */
	private List<JSONObject> visibleComments(Req r, long picid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : of(agenda(r).getJSONArray("doc_comments"), "picid", String.valueOf(picid))) {
			if (c.getBoolean("ispublic") || c.getString("uid").equals(r.uid())) {
				out.add(c);
			}
		}
		return out;
	}

	private Object doccommentlist(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : visibleComments(r, Long.parseLong(r.p("picid")))) {
			out.put(new JSONObject().put("commentid", c.getInt("commentid")).put("content", c.getString("content"))
					.put("time", c.getString("time")).put("ispublic", c.getBoolean("ispublic")).put("uname", name(c.getString("uid")))
					.put("ismine", c.getString("uid").equals(r.uid())));
		}
		return new JSONObject().put("comments", out);
	}

	/** A comment on a page of one of the meeting's documents; an empty one is refused. */
	private Object doccommentsub(Req r) throws Exception {
		String content = r.p("content") == null ? "" : r.p("content").trim();
		if (content.isEmpty() || page(r, r.p("picid")) == null) {
			return new JSONObject().put("submit", false);
		}
		JSONArray all = agenda(r).getJSONArray("doc_comments");
		all.put(new JSONObject().put("commentid", nextId(all, "commentid")).put("picid", Long.parseLong(r.p("picid")))
				.put("uid", r.uid()).put("content", content).put("ispublic", "true".equals(r.p("ispublic")))
				.put("time", new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss").format(new Date())));
		return new JSONObject().put("submit", true);
	}

	private Object doccommentdel(Req r) throws Exception {
		JSONArray all = agenda(r).getJSONArray("doc_comments");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (String.valueOf(c.getInt("commentid")).equals(r.p("commentid")) && String.valueOf(c.getLong("picid")).equals(r.p("picid"))) {
				if (!c.getString("uid").equals(r.uid())) {
					return new JSONObject().put("submit", false).put("reason", "You can delete only your own comments");
				}
				all.remove(i);
				return new JSONObject().put("submit", true);
			}
		}
		return new JSONObject().put("submit", false).put("reason", "The comment is no longer there");
	}

	/** The presenter starts (sync=1) or ends (sync=0) the screen sync of a document. */
	private Object docsyncsub(Req r) throws Exception {
		JSONObject d = agenda(r).getJSONObject("docs").optJSONObject(String.valueOf(r.p("docid")));
		if (d == null || !d.getString("presenter").equals(r.uid())) {
			return new JSONObject().put("submit", false);
		}
		String key = r.meeting() + "/" + r.p("docid");
		if ("1".equals(r.p("sync"))) {
			syncing.add(key);
		} else {
			syncing.remove(key);
		}
		return new JSONObject().put("submit", true);
	}

	/** A page of a document as a picture: its title on the document's colour (a thumbnail with thumb=1). */
	private Object slide(Req r) throws Exception {
		JSONObject d = null;
		JSONObject all = s.data.getJSONObject("agenda_meetings");
		for (Iterator<String> it = all.keys(); it.hasNext() && d == null;) {
			d = all.getJSONObject(it.next()).getJSONObject("docs").optJSONObject(String.valueOf(r.p("doc")));
		}
		int page = Integer.parseInt(r.p("page"));
		if (d == null || page < 1 || page > d.getJSONArray("pages").length()) {
			return notFound();
		}
		boolean thumb = r.p("thumb") != null;
		BufferedImage img = new BufferedImage(thumb ? 96 : 640, thumb ? 72 : 480, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(Integer.parseInt(d.getString("colour"), 16)));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, thumb ? 10 : 36));
		g.drawString(page + ". " + d.getJSONArray("pages").getJSONObject(page - 1).getString("title"), img.getWidth() / 12, img.getHeight() / 2);
		return MeetingServer.png(img);
	}

	/** The page with the given picid in one of the meeting's documents, or null. */
	private JSONObject page(Req r, String picid) throws Exception {
		JSONObject docs = agenda(r).getJSONObject("docs");
		for (Iterator<String> it = docs.keys(); it.hasNext();) {
			JSONArray pages = docs.getJSONObject(it.next()).getJSONArray("pages");
			for (int i = 0; i < pages.length(); i++) {
				if (String.valueOf(pages.getJSONObject(i).getLong("picid")).equals(picid)) {
					return pages.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** The entries whose field has the given value, in their order. */
	private static List<JSONObject> of(JSONArray all, String field, String value) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (String.valueOf(all.getJSONObject(i).get(field)).equals(value)) {
				out.add(all.getJSONObject(i));
			}
		}
		return out;
	}

	private static int nextId(JSONArray all, String id) throws Exception {
		int max = 0;
		for (int i = 0; i < all.length(); i++) {
			max = Math.max(max, all.getJSONObject(i).getInt(id));
		}
		return max + 1;
	}

	private static List<String> sorted(JSONObject o) {
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		keys.sort(null);
		return keys;
	}

	private String name(String uid) {
		JSONObject u = s.user(uid);
		return u == null ? uid : u.optString("name");
	}

	private static Reply notFound() {
		Reply reply = new Reply();
		reply.status = 404;
		return reply;
	}
}
