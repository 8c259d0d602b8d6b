// Stand-in for the app's backend: the nearby shares ("remd") — create, the list paged as the app asks
// (filter, order, search, city, tag, author, liker, place), a post's detail, likes, comments and their
// likes, delete, not interested, visit counts (those shared with companion posts in PostActions) — and the city list (area!cities) from stubs/server/data.
// Posts live in the Store's posts (obj_type 0, shared with the circle lists), likes in its loves.
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.obj;
import static com.tormelia.stub.server.BackendServer.ok;

import com.tormelia.stub.server.BackendServer.Fail;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.User;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemdApi {
	static final PostActions POSTS = new PostActions(0, "分享不存在或已删除", "只能删除自己的分享");
	private static final String API = "/mobile/nearby/remd";

	static void register(BackendServer s) {
		s.route(API + "\\.json", r -> ok(obj("id", create(r.store, r.needMe(), r.json).optString("_id"))));
		s.route(API + "!list\\.json", RemdApi::list);
		POSTS.register(s, API);
		s.route(API + "/([^/]+)/info\\.json", r -> ok(view(r, post(r))));
		s.route("/mobile/area!cities\\.json", r -> {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/cities.json")), StandardCharsets.UTF_8));
			return BackendServer.okList(data.getJSONArray(r.json.optBoolean("is_foreign") ? "foreign" : "internal"));
		});
	}

	/** Stores a post of author from the app's create body; returns the stored post. */
	public static JSONObject create(Store store, User author, JSONObject in) throws Exception {
		String desc = in.optString("desc").trim();
		if (desc.isEmpty() && in.optInt("type", 1) == 2) throw new Fail("分享内容不能为空");
		Object tags = in.opt("tags");
		JSONArray tagList = tags instanceof JSONArray ? (JSONArray) tags : new JSONArray();
		if (tags instanceof String && !((String) tags).isEmpty()) for (String t : ((String) tags).split(",")) tagList.put(t);
		synchronized (store) {
			JSONObject p = obj("_id", store.nextId(), "obj_type", 0, "type", in.optInt("type", 1), "user", store.brief(author),
					"desc", desc, "crt_time", Store.stamp(System.currentTimeMillis()), "dest_n", in.optString("dest_n"),
					"city_name", in.optString("city_name", author.cityName), "view_id", in.optString("view_id"),
					"tags", tagList, "visit_n", 0, "default_bg", in.optString("defaultBg"));
			for (String k : new String[] {"loc", "dest_loc"}) if (in.optJSONObject(k) != null) p.put(k, in.getJSONObject(k));
			store.posts.add(p);
			return p;
		}
	}

	/** json {limit, skip (page), hot|newest, sex ("0" 男, "1" 女), tag, keyword, city_name + list_type 1, user_id, loved_user, view_id}. */
	static Object list(Req r) throws Exception {
		User me = r.me();
		JSONObject q = r.json;
		String sex = "0".equals(q.optString("sex")) ? "男" : "1".equals(q.optString("sex")) ? "女" : null;
		String tag = q.optString("tag"), key = q.optString("keyword"), user = q.optString("user_id");
		String loved = q.optString("loved_user"), place = q.optString("view_id"), city = q.optString("city_name");
		boolean inCity = q.optInt("list_type") == 1 && !city.isEmpty();
		List<JSONObject> all = new ArrayList<>();
		synchronized (r.store) {
			Set<String> denied = me == null ? new HashSet<>() : r.store.denied.getOrDefault(me.id, new HashSet<>());
			for (JSONObject p : r.store.posts) {
				if (p.optInt("obj_type") != 0 || denied.contains(p.optString("_id"))) continue;
				JSONObject u = p.getJSONObject("user");
				if (sex != null && !sex.equals(u.optString("sex"))) continue;
				if (!tag.isEmpty() && !"附近".equals(tag) && !tag.equals(p.getJSONArray("tags").optString(0))) continue;
				if (!key.isEmpty() && !p.optString("desc").contains(key) && !p.optString("dest_n").contains(key)) continue;
				if (!user.isEmpty() && !user.equals(u.optString("user_id"))) continue;
				if (!loved.isEmpty() && !r.store.loves.getOrDefault(p.optString("_id"), new HashSet<>()).contains(loved)) continue;
				if (!place.isEmpty() && !place.equals(p.optString("view_id"))) continue;
				if (inCity && !city.equals(p.optString("city_name"))) continue;
				all.add(0, view(r, p));
			}
		}
		if ("1".equals(q.optString("hot"))) all.sort(Comparator.comparingInt((JSONObject p) -> -(p.optInt("love_n") + p.optInt("comm_n"))));
		return page(r, new JSONArray(all));
	}

	/** The post as the app reads it, with likes, liker avatars, comment count and the caller's like. */
	static JSONObject view(Req r, JSONObject p) throws Exception {
		User me = r.me();
		JSONObject v = new JSONObject(p.toString());
		synchronized (r.store) {
			List<String> likers = new ArrayList<>(r.store.loves.getOrDefault(p.optString("_id"), new HashSet<>()));
			JSONArray loves = new JSONArray();
			for (String id : likers) {
				User u = r.store.user(id);
				if (u != null && loves.length() < 8) loves.put(obj("user", r.store.brief(u)));
			}
			JSONArray pics = new JSONArray();
			for (String k : r.store.pics("remd", p.optString("_id"))) pics.put(obj("ukey", k));
			if (pics.length() == 0 && !p.optString("default_bg").isEmpty()) pics.put(obj("ukey", p.optString("default_bg")));
			User author = r.store.user(author(p));
			if (author != null) v.put("user", r.store.brief(author).put("age", Store.age(author.birthdate)));
			v.put("love_n", likers.size()).put("loves", loves).put("pics", pics)
					.put("comm_n", r.store.comments.getOrDefault(p.optString("_id"), new ArrayList<>()).size())
					.put("voted_by_me", me != null && likers.contains(me.id) ? "Y" : "N");
		}
		return v;
	}

	/** Any stored post as its own list sends it: a share as view, a companion post as CompanyApi.view. */
	static JSONObject anyView(Req r, JSONObject p) throws Exception {
		return p.optInt("obj_type") == 1 ? CompanyApi.view(r, p) : view(r, p);
	}

	static String author(JSONObject p) {
		JSONObject u = p.optJSONObject("user");
		return u == null ? "" : u.optString("user_id");
	}

	/** One page of all (json limit, skip = page number) with num = the total. */
	static JSONObject page(Req r, JSONArray all) throws Exception {
		int limit = Math.max(1, r.json.optInt("limit", 20)), from = Math.max(0, r.json.optInt("skip")) * limit;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(all.length(), from + limit); i++) list.put(all.opt(i));
		return BackendServer.okList(list).put("num", all.length());
	}

	static JSONObject find(Store store, String id) {
		return POSTS.find(store, id);
	}

	static JSONObject post(Req r) {
		return POSTS.post(r);
	}
}
