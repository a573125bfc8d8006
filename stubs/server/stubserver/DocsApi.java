/*
 * Part of the meeting server stand-in: the meeting's documents (list, files whole or by Range, an online view page) and
 * the exhibition (product types, paged products in name or popularity order, product detail, likes, product pictures).
 * State is seeded from stubs/server/data/docs.json ("docs_*" keys) and kept in memory: a document's bytes are its text
 * repeated to its size; a like is counted once per user and raises the product's count in later replies. Files are
 * answered no sooner than their bytes would take at "docs_rate" bytes a second (a slow network), so that a download
 * can be watched and cancelled.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;


import stubserver.MeetingServer.Reply;
import stubserver.MeetingServer.Req;

public class DocsApi {

	private static final String FILES = "http://meeting-server.example/files/";

	private final MeetingServer s;
	private final long mRate;

	DocsApi(MeetingServer server) throws Exception {
		s = server;
		mRate = s.data.optLong("docs_rate", 1000000);
		s.authed("docs", this::docs);
		s.open("/files/doc", this::file);
		s.open("/files/docview", this::view);
		s.authed("producttype", r -> s.data.getJSONArray("docs_types"));
		s.authed("product", this::products);
		s.authed("productdetail", this::detail);
		s.authed("productup", this::like);
		s.open("/files/product", this::picture);
	}

	/** The documents of the session's meeting. */
	private Object docs(Req r) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray all = s.data.getJSONArray("docs_files");
		for (int i = 0; i < all.length(); i++) {
			JSONObject d = all.getJSONObject(i);
			if (d.getString("meeting").equals(r.meeting())) {
				out.put(new JSONObject().put("psd", d.getBoolean("psd")).put("name", d.getString("name"))
						.put("type", d.getString("type")).put("dir", d.getString("dir"))
						.put("dlURL", FILES + "doc?id=" + d.getString("id")).put("webURL2", FILES + "docview?id=" + d.getString("id"))
						.put("size", String.format(Locale.US, "%.1f KB", d.getInt("bytes") / 1024.0)));
			}
		}
		return out;
	}

	private JSONObject doc(String id) throws Exception {
		return MeetingServer.find(s.data.getJSONArray("docs_files"), "id", id);
	}

	/** A document's bytes: its text repeated to its size. */
	private byte[] bytes(String id) throws Exception {
		JSONObject d = doc(id);
		byte[] text = d.getString("text").getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[d.getInt("bytes")];
		for (int i = 0; i < out.length; i++) {
			out[i] = text[i % text.length];
		}
		return out;
	}

	/**
	 * A document file, whole or the part that a "Range: bytes=a-b" asks for (206; b past the end is clamped). A range
	 * that starts at or past the end is ignored, as HTTP allows: the whole file comes with 200.
	 */
	private Object file(Req r) throws Exception {
		Reply reply = new Reply();
		if (doc(r.p("id")) == null) {
			reply.status = 404;
			return reply;
		}
		byte[] all = bytes(r.p("id"));
		reply.type = "application/octet-stream";
		reply.body = all;
		String range = r.ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			String[] se = range.replace("bytes=", "").trim().split("-", -1);
			long start = Long.parseLong(se[0]);
			long end = se[1].isEmpty() ? all.length - 1 : Math.min(Long.parseLong(se[1]), all.length - 1);
			if (start < all.length && start <= end) {
				reply.status = 206;
				reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
				reply.body = Arrays.copyOfRange(all, (int) start, (int) end + 1);
			}
		}
		Thread.sleep(reply.body.length * 1000L / mRate);
		return reply;
	}

	/** The online view of a document: a page with its name, folder and text. */
	private Object view(Req r) throws Exception {
		JSONObject d = doc(r.p("id"));
		Reply reply = new Reply();
		if (d == null) {
			reply.status = 404;
			return reply;
		}
		reply.type = "text/html; charset=UTF-8";
		reply.body = ("<html><body><h1>" + d.getString("name") + "</h1><p>" + d.getString("dir") + "</p><p>"
				+ d.getString("text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		return reply;
	}

	private JSONObject product(String pid) throws Exception {
		return MeetingServer.find(s.data.getJSONArray("docs_products"), "pid", pid);
	}

	private String typeName(String ptid) throws Exception {
		JSONObject type = MeetingServer.find(s.data.getJSONArray("docs_types"), "ptid", ptid);
		return type == null ? "" : type.getString("name");
	}

	/** Products of a type (ptid) or all, ordered by name (order=char) or by likes (order=hot), a page of length. */
	private synchronized Object products(Req r) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = s.data.getJSONArray("docs_products");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (r.p("ptid") == null || p.getString("ptid").equals(r.p("ptid"))) {
				list.add(p);
			}
		}
		list.sort((a, b) -> a.optString("name").compareToIgnoreCase(b.optString("name")));
		if ("hot".equals(r.p("order"))) {
			list.sort((a, b) -> b.optInt("hot") - a.optInt("hot"));
		}
		int length = Integer.parseInt(r.p("length"));
		int page = r.p("page") == null ? 1 : Integer.parseInt(r.p("page"));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * length; i < Math.min(list.size(), page * length); i++) {
			JSONObject p = list.get(i);
			out.put(new JSONObject().put("pid", p.get("pid")).put("name", p.get("name")).put("company", p.get("company"))
					.put("pic", FILES + "product?pid=" + p.get("pid") + "&n=0").put("type", typeName(p.getString("ptid")))
					.put("hot", p.getInt("hot")));
		}
		return out;
	}

	private synchronized Object detail(Req r) throws Exception {
		JSONObject p = product(r.p("pid"));
		if (p == null) {
			return new Reply() {{ status = 404; }};
		}
		JSONArray pics = new JSONArray();
		for (int n = 1; n <= p.getInt("pics"); n++) {
			pics.put(FILES + "product?pid=" + p.get("pid") + "&n=" + n);
		}
		return new JSONObject().put("pics", pics).put("detail", p.get("detail")).put("para", p.get("para"))
				.put("other", p.get("other")).put("tele", p.get("tele")).put("mail", p.get("mail"))
				.put("company", p.get("company")).put("name", p.get("name")).put("hot", p.getInt("hot"));
	}

	/** A like: counted once per user. */
	private synchronized Object like(Req r) throws Exception {
		JSONObject p = product(r.p("pid"));
		if (p == null) {
			return new JSONObject().put("submit", false).put("reason", "No such product");
		}
		JSONArray likedBy = p.optJSONArray("likedBy");
		if (likedBy == null) {
			likedBy = new JSONArray();
			p.put("likedBy", likedBy);
		}
		if (CoreApi.contains(likedBy, r.p("uid"))) {
			return new JSONObject().put("submit", false).put("reason", "You already like " + p.getString("name"));
		}
		likedBy.put(r.p("uid"));
		p.put("hot", p.getInt("hot") + 1);
		return new JSONObject().put("submit", true);
	}

	/** Picture n of a product (0 = its list icon): the product's colour with n light squares, to tell them apart. */
	private Object picture(Req r) throws Exception {
		JSONObject p = product(r.p("pid"));
		if (p == null) {
			Reply reply = new Reply();
			reply.status = 404;
			return reply;
		}
		int n = Integer.parseInt(r.p("n"));
		BufferedImage img = new BufferedImage(n == 0 ? 72 : 320, n == 0 ? 72 : 240, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(Integer.parseInt(p.getString("colour"), 16)));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.WHITE);
		for (int i = 0; i < n; i++) {
			g.fillRect(20 + i * 40, 20, 24, 24);
		}
		return MeetingServer.png(img);
	}
}
