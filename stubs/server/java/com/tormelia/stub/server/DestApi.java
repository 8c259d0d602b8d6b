// Stand-in for the app's backend: destinations (list near a point or in a city, search, near views, detail),
// their comments with star ratings, and the web map page. Destinations come from the data file
// stubs/server/data/dests.json (invented samples: name, place, coordinates, scores, picture colours); the
// pictures are plain PNGs of those colours put in the Store; comments are kept per Store.
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.envelope;
import static com.tormelia.stub.server.BackendServer.obj;
import static com.tormelia.stub.server.BackendServer.ok;

import com.tormelia.stub.server.BackendServer.Fail;
import com.tormelia.stub.server.BackendServer.Raw;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DestApi {
	private static final String API = "/mobile/dest/";
	private static List<JSONObject> dests;
	/** per Store: destination id -> its comments, oldest first */
	private static final Map<Store, Map<String, List<JSONObject>>> comments = new WeakHashMap<>();
	/** per Store: comment id -> ids of the users who loved it */
	private static final Map<Store, Map<String, Set<String>>> loves = new WeakHashMap<>();

	static void register(BackendServer s) {
		for (JSONObject d : dests()) {
			JSONArray pics = d.optJSONArray("pics");
			for (int i = 0; i < pics.length(); i++) s.store().putImage(d.optString("_id") + "-" + i, "view", png(pics.optString(i)));
		}
		s.route(API + "dest!list\\.json", DestApi::list);
		s.route(API + "dest!search\\.json", DestApi::search);
		s.route(API + "dest!nearViews\\.json", DestApi::nearViews);
		s.route(API + "dest/(\\w+)/info\\.json", DestApi::info);
		s.route(API + "dest/(\\w+)/comms\\.json", DestApi::comms);
		s.route(API + "dest/(\\w+)/addComm\\.json", DestApi::addComm);
		s.route(API + "dest/(\\w+)/deleteComm\\.json", DestApi::deleteComm);
		s.route(API + "dest/(\\w+)/addCommLove\\.json", DestApi::addCommLove);
		s.route(API + "map\\.html", r -> new Raw(200, "text/html; charset=UTF-8", PAGE.getBytes(StandardCharsets.UTF_8)));
	}

	/** The destinations of the data file, read once. */
	static synchronized List<JSONObject> dests() {
		if (dests == null) {
			try {
				File f = new File("stubs/server/data/dests.json");
				JSONArray a = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				List<JSONObject> l = new ArrayList<>();
				for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
				dests = l;
			} catch (Exception e) {
				throw new IllegalStateException("destination data file: " + e, e);
			}
		}
		return dests;
	}

	/** json {"type": 0 near | 1 hot in "city", "lat", "lng", "limit", "skip" (page)}: near sorted by distance, hot by score. */
	static Object list(Req r) throws JSONException {
		List<JSONObject> rows = rows(r);
		if (r.json.optInt("type") == 1) {
			String city = r.str("city");
			rows.removeIf(d -> city != null && !city.startsWith(d.optString("city")) && !d.optString("city").startsWith(city));
			rows.sort(Comparator.comparingInt((JSONObject d) -> d.optInt("total")).reversed());
		}
		return page(r, rows);
	}

	/** json {"keyword", "lat", "lng", "limit", "skip"}: destinations whose name, English name, city or address holds it. */
	static Object search(Req r) throws JSONException {
		String k = r.need("keyword", "请输入景点名称").toLowerCase();
		List<JSONObject> rows = rows(r);
		rows.removeIf(d -> !(d.optString("name") + "|" + d.optString("en_name") + "|" + d.optString("city") + "|"
				+ d.optString("address")).toLowerCase().contains(k));
		return page(r, rows);
	}

	/** json {"lat", "lng", "limit"}: destinations within 100 km, nearest first. */
	static Object nearViews(Req r) throws JSONException {
		List<JSONObject> rows = rows(r);
		rows.removeIf(d -> d.optDouble("distance") > 100);
		return page(r, rows);
	}

	/** map: the row plus content and the shares made at this destination (remd_n, remds newest first). */
	static Object info(Req r) throws Exception {
		JSONObject d = row(r, dest(r.group(1)));
		JSONArray remds = new JSONArray();
		for (int i = r.store.posts.size() - 1; i >= 0; i--) {
			JSONObject p = r.store.posts.get(i);
			if (p.optInt("obj_type") == 0 && d.optString("_id").equals(p.optString("view_id"))) remds.put(RemdApi.view(r, p));
		}
		d.put("content", dest(r.group(1)).optString("content")).put("remd_n", remds.length()).put("remds", remds);
		return ok(d);
	}

	/** json {"limit", "skip" (page), "is_my_comm"}: map {score, my_comm, list}, newest first. */
	static Object comms(Req r) throws JSONException {
		JSONObject d = dest(r.group(1));
		User me = r.me();
		List<JSONObject> all = new ArrayList<>(comments(r.store, d.optString("_id")));
		Collections.reverse(all);
		JSONObject map = new JSONObject().put("score", total(r.store, d));
		for (JSONObject c : all) {
			if (me != null && me.id.equals(c.optString("user_id")) && c.optInt("score") > 0) {
				map.put("my_comm", obj("comment", c.optString("comment"), "score", c.optInt("score")));
				break;
			}
		}
		if (r.json.optBoolean("is_my_comm")) all.removeIf(c -> me == null || !me.id.equals(c.optString("user_id")));
		int limit = r.json.optInt("limit", 20), from = r.json.optInt("skip") * limit;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(all.size(), from + limit); i++) {
			JSONObject c = new JSONObject(all.get(i).toString());
			User u = r.store.user(c.optString("user_id"));
			Set<String> lovers = loves(r.store, c.optString("c_id"));
			c.put("user", u == null ? new JSONObject() : r.store.brief(u)).put("love_n", lovers.size())
					.put("voted_by_me", me != null && lovers.contains(me.id) ? "Y" : "N");
			list.put(c);
		}
		map.put("list", list);
		JSONObject reply = ok(map);
		reply.put("num", all.size());
		return reply;
	}

	/** json {"user_id", "comment", "score" (stars x 2, 0-10), "loc", "loc_n", "ref_id"}: map {c_id}. */
	static Object addComm(Req r) throws JSONException {
		User me = r.needMe();
		JSONObject d = dest(r.group(1));
		String text = r.need("comment", "评论内容不能为空");
		int score = r.json.optInt("score");
		if (score < 0 || score > 10) throw new Fail("评分无效");
		JSONObject c = obj("c_id", r.store.nextId(), "user_id", me.id, "comment", text, "score", score,
				"time", Store.stamp(System.currentTimeMillis()));
		if (r.json.optJSONObject("loc") != null) c.put("loc", r.json.optJSONObject("loc"));
		String ref = r.str("ref_id");
		if (ref != null) {
			for (JSONObject o : comments(r.store, d.optString("_id")))
				if (ref.equals(o.optString("c_id"))) c.put("ref_id", ref).put("ref_comm", o.optString("comment"));
		}
		comments(r.store, d.optString("_id")).add(c);
		return ok(obj("c_id", c.optString("c_id"), "score", total(r.store, d)));
	}

	/** json {"c_id"}: removes the caller's own comment. */
	static Object deleteComm(Req r) {
		User me = r.needMe();
		String cid = r.need("c_id", "缺少评论");
		List<JSONObject> list = comments(r.store, dest(r.group(1)).optString("_id"));
		if (!list.removeIf(c -> cid.equals(c.optString("c_id")) && me.id.equals(c.optString("user_id"))))
			throw new Fail("评论不存在");
		return ok();
	}

	/** json {"c_id"}: the caller loves a comment (once). */
	static Object addCommLove(Req r) {
		User me = r.needMe();
		String cid = r.need("c_id", "缺少评论");
		boolean found = false;
		for (JSONObject c : comments(r.store, dest(r.group(1)).optString("_id"))) found |= cid.equals(c.optString("c_id"));
		if (!found) throw new Fail("评论不存在");
		if (!loves(r.store, cid).add(me.id)) throw new Fail("您已经点过赞");
		return ok();
	}

	// ---- rules

	/** The score 0-10: the rounded mean of the data file's scores and every comment's score above 0. */
	static int total(Store store, JSONObject d) {
		JSONArray s = d.optJSONArray("scores");
		int sum = 0, n = 0;
		for (int i = 0; s != null && i < s.length(); i++, n++) sum += s.optInt(i);
		for (JSONObject c : comments(store, d.optString("_id"))) {
			if (c.optInt("score") > 0) {
				sum += c.optInt("score");
				n++;
			}
		}
		return n == 0 ? 0 : Math.round(sum / (float) n);
	}

	/** Distance in km (2 decimals) as the app computes it; 0 when a point is unknown. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		if (lat1 == 0 || lng1 == 0 || lat2 == 0 || lng2 == 0 || Double.isNaN(lat1) || Double.isNaN(lng1)) return 0;
		double x = (lng2 - lng1) * Math.PI * 6.371229E06 * Math.cos((lat1 + lat2) / 2 * Math.PI / 180) / 180;
		double y = Math.PI * (lat2 - lat1) * 6.371229E06 / 180;
		return Math.round(Math.hypot(x, y) / 10.0) / 100.0;
	}

	// ---- helpers

	private static JSONObject dest(String id) {
		for (JSONObject d : dests()) if (d.optString("_id").equals(id)) return d;
		throw new Fail("景点不存在");
	}

	/** A destination as lists send it, with its distance from the request's lat/lng and its score. */
	private static JSONObject row(Req r, JSONObject d) throws JSONException {
		JSONArray pics = new JSONArray();
		for (int i = 0; i < d.optJSONArray("pics").length(); i++) pics.put(obj("ukey", d.optString("_id") + "-" + i));
		JSONObject row = new JSONObject();
		for (String k : new String[]{"_id", "name", "en_name", "address", "reason", "country_id", "country_n", "city"})
			row.put(k, d.optString(k));
		return row.put("gps", obj("lat", d.optDouble("lat"), "lng", d.optDouble("lng"))).put("pics", pics)
				.put("total", total(r.store, d))
				.put("distance", distance(r.json.optDouble("lat"), r.json.optDouble("lng"), d.optDouble("lat"), d.optDouble("lng")));
	}

	/** Every destination as a row, nearest first (unknown position: data file order). */
	private static List<JSONObject> rows(Req r) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject d : dests()) rows.add(row(r, d));
		rows.sort(Comparator.comparingDouble(d -> d.optDouble("distance")));
		return rows;
	}

	/** One page ("skip" is the page number) with "num" the whole count. */
	private static JSONObject page(Req r, List<JSONObject> rows) throws JSONException {
		int limit = r.json.optInt("limit", 10), from = r.json.optInt("skip") * limit;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + limit); i++) list.put(rows.get(i));
		return envelope(true, "", null, list).put("num", rows.size());
	}

	/** The comments stored for a destination, oldest first ({c_id, user_id, comment, score, time, loc}). */
	public static List<JSONObject> comments(Store store, String destId) {
		synchronized (comments) {
			return comments.computeIfAbsent(store, k -> new LinkedHashMap<>()).computeIfAbsent(destId, k -> new ArrayList<>());
		}
	}

	private static Set<String> loves(Store store, String cid) {
		synchronized (loves) {
			return loves.computeIfAbsent(store, k -> new LinkedHashMap<>()).computeIfAbsent(cid, k -> new HashSet<>());
		}
	}

	private static byte[] png(String argb) {
		try {
			return ImageApi.solid(60, 40, (int) Long.parseLong(argb.substring(1), 16)).bytes;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The web map page: center(lat, lng) and addMarker(json of a destination list), drawn as a plain list. */
	private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>map</title></head>"
			+ "<body style=\"margin:0;background:#e8f0e0\"><div id=\"c\"></div><ul id=\"m\"></ul><script>"
			+ "function center(lat,lng){document.getElementById('c').textContent=lat+','+lng;}"
			+ "function addMarker(s){var j=JSON.parse(s),m=document.getElementById('m');(j.list||[]).forEach(function(d){"
			+ "var li=document.createElement('li');li.textContent=d.name+' ('+d.gps.lat+','+d.gps.lng+')';m.appendChild(li);});}"
			+ "</script></body></html>";
}
