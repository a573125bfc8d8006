/*
 * Part of the meeting server stand-in: the weibo wall (posts, pictures, comments), votes and questionnaires.
 * State is seeded from stubs/server/data/social.json ("social_*" keys) and kept in memory: posts, comments,
 * uploaded pictures, ballots and questionnaire answers are stored and change later replies. Everything is
 * kept per meeting (the session's current meeting); a user votes once and answers a questionnaire once.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.MeetingServer.Reply;
import stubserver.MeetingServer.Req;

/**
 * Serves the social endpoints from in-memory lists that the constructor fills from the server's
 * seed data, then registers by name with the server's authed handler table, plus one picture path
 * registered through open. Every handler is synchronized on this object, so all of them share the
 * lists, the picture map and the three id counters under one lock. The wid and weid counters start
 * at the largest seeded id, so each new post or comment gets a higher id than any before it. Pages
 * are built by walking a list from its end and keeping entries whose id lies below the client's
 * cursor. Pictures are held as bytes keyed by counter, and thumbnails are scaled afresh on each
 * request.
 */
public class SocialApi {

	private static final String PIC_URL = "http://meeting-server.example/files/weibopic?id=";
	private static final int MAX_WEIBO_LENGTH = 140;

	private final MeetingServer s;
	/** Posts and comments, newest last; pictures by id (thumbnails are made when asked for). */
	private final List<JSONObject> mPosts = new ArrayList<JSONObject>();
	private final List<JSONObject> mComments = new ArrayList<JSONObject>();
	private final Map<Integer, byte[]> mPictures = new HashMap<Integer, byte[]>();
	private final List<JSONObject> mVotes = new ArrayList<JSONObject>();
	private final List<JSONObject> mSuits = new ArrayList<JSONObject>();
	private int mNextWid, mNextWeid, mNextPic;

	SocialApi(MeetingServer server) throws Exception {
		s = server;
		JSONArray posts = s.data.optJSONArray("social_posts");
		for (int i = 0; posts != null && i < posts.length(); i++) {
			JSONObject p = posts.getJSONObject(i);
			if (p.has("pic")) {
				// a seeded picture is a plain image in the colour the data file names
				p.put("picture", addPicture(solidJpeg(p.getString("pic"))));
				p.remove("pic");
			}
			mPosts.add(p);
			mNextWid = Math.max(mNextWid, p.getInt("wid"));
		}
		JSONArray comments = s.data.optJSONArray("social_comments");
		for (int i = 0; comments != null && i < comments.length(); i++) {
			mComments.add(comments.getJSONObject(i));
			mNextWeid = Math.max(mNextWeid, comments.getJSONObject(i).getInt("weid"));
		}
		JSONArray votes = s.data.optJSONArray("social_votes");
		for (int i = 0; votes != null && i < votes.length(); i++) {
			mVotes.add(votes.getJSONObject(i));
		}
		JSONArray suits = s.data.optJSONArray("social_suits");
		for (int i = 0; suits != null && i < suits.length(); i++) {
			mSuits.add(suits.getJSONObject(i));
		}
		s.open("/files/weibopic", this::picture);
		s.authed("weibolist", this::weibolist);
		s.authed("myweibo", this::myweibo);
		s.authed("weibodetail", this::weibodetail);
		s.authed("weibopublish", this::weibopublish);
		s.authed("weibodel", this::weibodel);
		s.authed("myweiboeva", this::myweiboeva);
		s.authed("weiboevalist", this::weiboevalist);
		s.authed("weiboevapublish", this::weiboevapublish);
		s.authed("weiboevadel", this::weiboevadel);
		s.authed("votelist", this::votelist);
		s.authed("votesubmit", this::votesubmit);
		s.authed("pollsuitlist", this::pollsuitlist);
		s.authed("polllist", this::polllist);
		s.authed("pollanswer", this::pollanswer);
	}

	// ---------------------------------------------------------------- weibo

	/** The meeting's posts, newest first, paged after the given wid. */
	private synchronized Object weibolist(Req r) throws Exception {
		return postPage(r, null);
	}

	private synchronized Object myweibo(Req r) throws Exception {
		return postPage(r, r.uid());
	}

	private JSONArray postPage(Req r, String uid) throws Exception {
		int after = r.p("wid") == null ? Integer.MAX_VALUE : Integer.parseInt(r.p("wid"));
		int length = r.p("length") == null ? 10 : Integer.parseInt(r.p("length"));
		JSONArray out = new JSONArray();
		for (int i = mPosts.size() - 1; i >= 0 && out.length() < length; i--) {
			JSONObject p = mPosts.get(i);
			if (p.getString("meeting").equals(r.meeting()) && p.getInt("wid") < after
					&& (uid == null || p.getString("uid").equals(uid))) {
				out.put(item(p));
			}
		}
		return out;
	}

	private synchronized Object weibodetail(Req r) throws Exception {
		JSONObject p = post(r, r.p("wid"));
		if (p == null) {
			return new JSONObject().put("wid", -1).put("reason", "This post has been deleted");
		}
		return item(p);
	}

	/** multipart: content, ca (device model), optional pic (a JPEG file). */
	private synchronized Object weibopublish(Req r) throws Exception {
		Map<String, byte[]> parts = multipart(r);
		String content = parts.containsKey("content") ? new String(parts.get("content"), StandardCharsets.UTF_8).trim() : "";
		boolean pic = parts.containsKey("pic") && parts.get("pic").length > 0;
		// a post has text (at most 140 characters), a picture, or both
		if (r.meeting() == null || (content.length() == 0 && !pic) || content.length() > MAX_WEIBO_LENGTH) {
			return new JSONObject().put("succ", false).put("audit", false);
		}
		JSONObject p = new JSONObject().put("wid", ++mNextWid).put("meeting", r.meeting()).put("uid", r.uid())
				.put("content", content).put("top", false).put("time", now());
		if (parts.containsKey("ca")) {
			p.put("ca", new String(parts.get("ca"), StandardCharsets.UTF_8));
		}
		if (pic) {
			p.put("picture", addPicture(parts.get("pic")));
		}
		mPosts.add(p);
		return new JSONObject().put("succ", true).put("audit", false);
	}

	/** Only the author deletes a post; its comments and picture go with it. */
	private synchronized Object weibodel(Req r) throws Exception {
		JSONObject p = post(r, r.p("wid"));
		if (p == null || !p.getString("uid").equals(r.uid())) {
			return new JSONObject().put("succ", false);
		}
		mPosts.remove(p);
		mComments.removeIf(c -> c.optInt("wid") == p.optInt("wid"));
		if (p.has("picture")) {
			mPictures.remove(p.getInt("picture"));
		}
		return new JSONObject().put("succ", true);
	}

	/** The user's comments in this meeting, newest first, paged after the given weid. */
	private synchronized Object myweiboeva(Req r) throws Exception {
		int after = r.p("weid") == null ? Integer.MAX_VALUE : Integer.parseInt(r.p("weid"));
		int length = r.p("length") == null ? 10 : Integer.parseInt(r.p("length"));
		JSONArray out = new JSONArray();
		for (int i = mComments.size() - 1; i >= 0 && out.length() < length; i--) {
			JSONObject c = mComments.get(i);
			if (c.getString("uid").equals(r.uid()) && c.getInt("weid") < after && post(r, c.getString("wid")) != null) {
				out.put(comment(c));
			}
		}
		return out;
	}

	/** A post's comments, newest first, with their total count. */
	private synchronized Object weiboevalist(Req r) throws Exception {
		int wid = Integer.parseInt(r.p("wid"));
		int after = r.p("weid") == null ? Integer.MAX_VALUE : Integer.parseInt(r.p("weid"));
		int length = r.p("length") == null ? 10 : Integer.parseInt(r.p("length"));
		JSONArray out = new JSONArray();
		int count = 0;
		if (post(r, r.p("wid")) != null) {
			for (int i = mComments.size() - 1; i >= 0; i--) {
				JSONObject c = mComments.get(i);
				if (c.getInt("wid") == wid) {
					count++;
					if (c.getInt("weid") < after && out.length() < length) {
						out.put(comment(c));
					}
				}
			}
		}
		return new JSONObject().put("count", count).put("evas", out);
	}

	/** POST wid, content, wuid (the post's author). */
	private synchronized Object weiboevapublish(Req r) throws Exception {
		JSONObject p = post(r, r.p("wid"));
		String content = r.p("content") == null ? "" : r.p("content").trim();
		if (p == null) {
			return new JSONObject().put("succ", false).put("reason", "This post has been deleted");
		}
		if (content.length() == 0) {
			return new JSONObject().put("succ", false).put("reason", "The comment is empty");
		}
		mComments.add(new JSONObject().put("weid", ++mNextWeid).put("wid", p.getInt("wid")).put("uid", r.uid())
				.put("content", content).put("time", now()));
		return new JSONObject().put("succ", true);
	}

	/** Only the comment's author deletes it. */
	private synchronized Object weiboevadel(Req r) throws Exception {
		for (JSONObject c : mComments) {
			if (String.valueOf(c.getInt("weid")).equals(r.p("weid")) && String.valueOf(c.getInt("wid")).equals(r.p("wid"))
					&& c.getString("uid").equals(r.uid())) {
				mComments.remove(c);
				return new JSONObject().put("succ", true);
			}
		}
		return new JSONObject().put("succ", false);
	}

	/** A stored picture (?id=N), or its thumbnail (&thumb=1). */
	private synchronized Object picture(Req r) throws Exception {
		byte[] pic = mPictures.get(Integer.valueOf(r.p("id")));
		Reply reply = new Reply();
		if (pic == null) {
			reply.status = 404;
			return reply;
		}
		reply.type = "image/jpeg";
		reply.body = "1".equals(r.p("thumb")) ? thumbnail(pic) : pic;
		return reply;
	}

	private JSONObject post(Req r, String wid) throws Exception {
		for (JSONObject p : mPosts) {
			if (String.valueOf(p.getInt("wid")).equals(wid) && p.getString("meeting").equals(r.meeting())) {
				return p;
			}
		}
		return null;
	}

	private JSONObject item(JSONObject p) throws Exception {
		int wid = p.getInt("wid");
		int count = 0;
		for (JSONObject c : mComments) {
			if (c.getInt("wid") == wid) {
				count++;
			}
		}
		boolean pic = p.has("picture");
		return new JSONObject().put("wid", wid).put("content", p.getString("content"))
				.put("picture", pic ? PIC_URL + p.getInt("picture") : "").put("uid", p.getString("uid"))
				.put("name", name(p.getString("uid"))).put("eva_count", count).put("top", p.optBoolean("top"))
				.put("time", p.getString("time")).put("thumbnail", pic ? PIC_URL + p.getInt("picture") + "&thumb=1" : "");
	}

	private JSONObject comment(JSONObject c) throws Exception {
		return new JSONObject().put("wid", c.getInt("wid")).put("weid", c.getInt("weid")).put("name", name(c.getString("uid")))
				.put("content", c.getString("content")).put("time", c.getString("time")).put("uid", c.getString("uid"));
	}

	private String name(String uid) {
		JSONObject u = s.user(uid);
		return u == null ? uid : u.optString("name");
	}

	private int addPicture(byte[] data) {
		mPictures.put(++mNextPic, data);
		return mNextPic;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
	}

	private static byte[] solidJpeg(String hex) throws Exception {
		BufferedImage img = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Integer.parseInt(hex, 16)));
		g.fillRect(0, 0, 480, 320);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bos);
		return bos.toByteArray();
	}

	/** The picture scaled to at most 120 pixels wide (or as it is when it can't be read). */
	private static byte[] thumbnail(byte[] pic) throws Exception {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(pic));
		if (src == null || src.getWidth() <= 120) {
			return pic;
		}
		int h = Math.max(1, src.getHeight() * 120 / src.getWidth());
		BufferedImage dst = new BufferedImage(120, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, 120, h, null);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(dst, "jpg", bos);
		return bos.toByteArray();
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(Req r) {
		Map<String, byte[]> out = new HashMap<String, byte[]>();
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!b.find()) {
			return out;
		}
		String all = new String(r.body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (n.find() && part.endsWith("\r\n")) {
				out.put(n.group(1), part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- votes

	/** The meeting's votes with their counts and whether the user has voted. */
	private synchronized Object votelist(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject v : mVotes) {
			if (v.getString("meeting").equals(r.meeting())) {
				JSONObject ballots = v.getJSONObject("ballots");
				out.put(new JSONObject().put("id", v.getString("id")).put("title", v.getString("title"))
						.put("num", ballots.length()).put("available", v.getBoolean("available"))
						.put("voted", ballots.has(r.uid())).put("records", records(v)));
			}
		}
		return out;
	}

	/** POST vid, uid, vopid: one ballot per user on an open vote. */
	private synchronized Object votesubmit(Req r) throws Exception {
		for (JSONObject v : mVotes) {
			if (v.getString("id").equals(r.p("vid")) && v.getString("meeting").equals(r.meeting())) {
				JSONObject ballots = v.getJSONObject("ballots");
				if (!v.getBoolean("available") || ballots.has(r.uid()) || option(v, r.p("vopid")) == null) {
					break;
				}
				ballots.put(r.uid(), r.p("vopid"));
				return new JSONObject().put("submit", true).put("records", records(v));
			}
		}
		return new JSONObject().put("submit", false);
	}

	private static JSONArray records(JSONObject v) throws Exception {
		JSONArray options = v.getJSONArray("options");
		JSONObject ballots = v.getJSONObject("ballots");
		JSONArray out = new JSONArray();
		for (int i = 0; i < options.length(); i++) {
			String vopid = options.getJSONObject(i).getString("vopid");
			int count = 0;
			for (String uid : ballots.keySet()) {
				if (ballots.getString(uid).equals(vopid)) {
					count++;
				}
			}
			out.put(new JSONObject().put("vopid", vopid).put("opinion", options.getJSONObject(i).getString("opinion"))
					.put("count", count));
		}
		return out;
	}

	private static JSONObject option(JSONObject v, String vopid) throws Exception {
		return MeetingServer.find(v.getJSONArray("options"), "vopid", vopid);
	}

	// ---------------------------------------------------------------- questionnaires

	/** The meeting's questionnaires, each telling whether the user has answered it. */
	private synchronized Object pollsuitlist(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject q : mSuits) {
			if (q.getString("meeting").equals(r.meeting())) {
				out.put(new JSONObject().put("id", q.getInt("id")).put("title", q.getString("title"))
						.put("ispoll", q.getJSONObject("answers").has(r.uid())).put("updatetimemillis", q.getLong("updatetimemillis")));
			}
		}
		return out;
	}

	/** ?v=3&suitid=N: the questionnaire with its questions under "url". */
	private synchronized Object polllist(Req r) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject q = suit(r, r.p("suitid"));
		if (q != null) {
			out.put(new JSONObject().put("id", q.getInt("id")).put("title", q.getString("title"))
					.put("url", q.getJSONArray("questions")));
		}
		return out;
	}

	/**
	 * POST json (the questionnaire with the chosen option ids in oi.kID and the blanks' answers in bi[].qAns), suitid.
	 * Stored once per user; every question must be there and a chosen option must be one of the question's.
	 */
	private synchronized Object pollanswer(Req r) throws Exception {
		JSONObject q = suit(r, r.p("suitid"));
		if (q == null || q.getJSONObject("answers").has(r.uid())) {
			return new JSONObject().put("submit", false);
		}
		JSONObject answer = new JSONObject(r.p("json"));
		Object url = answer.get("url");
		JSONArray given = url instanceof JSONArray ? (JSONArray) url : new JSONArray(url.toString());
		JSONArray questions = q.getJSONArray("questions");
		if (given.length() != questions.length()) {
			return new JSONObject().put("submit", false);
		}
		for (int i = 0; i < given.length(); i++) {
			JSONObject oi = given.getJSONObject(i).optJSONObject("oi");
			String kid = oi == null ? "-1" : oi.optString("kID", "-1");
			if (!kid.equals("-1") && !questions.getJSONObject(i).getJSONObject("oi").getJSONArray("op").toString()
					.contains("^" + kid + "\"")) {
				return new JSONObject().put("submit", false);
			}
		}
		q.getJSONObject("answers").put(r.uid(), given);
		return new JSONObject().put("submit", true);
	}

	private JSONObject suit(Req r, String id) throws Exception {
		for (JSONObject q : mSuits) {
			if (String.valueOf(q.getInt("id")).equals(id) && q.getString("meeting").equals(r.meeting())) {
				return q;
			}
		}
		return null;
	}
}
