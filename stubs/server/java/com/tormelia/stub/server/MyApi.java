// Stand-in for the app's backend: the "me" endpoints (profile counts and save, favourites, my comments,
// blacklist, no-chat setting, feedback; paths as ApiUrls builds them), answered from the backend stand-in's Store.
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.obj;
import static com.tormelia.stub.server.BackendServer.ok;

import com.tormelia.stub.server.BackendServer.Fail;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MyApi {
	private static final String API = "/mobile/";

	static void register(BackendServer s) {
		s.route(API + "user/([^/]+)/more\\.json", MyApi::more);
		s.route(API + "user/([^/]+)/update\\.json", MyApi::update);
		s.route(API + "user!collects\\.json", MyApi::collects);
		s.route(API + "user/([^/]+)/addCollect\\.json", r -> collect(r, true));
		s.route(API + "user/([^/]+)/cancelCollect\\.json", r -> collect(r, false));
		s.route(API + "user!objComms\\.json", MyApi::objComms);
		s.route(API + "user/([^/]+)/black\\.json", r -> black(r, true));
		s.route(API + "user/([^/]+)/cancelBlack\\.json", r -> black(r, false));
		s.route(API + "user!settingNoChat\\.json", r -> {
			User me = r.needMe();
			if (r.json.optBoolean("is_no_chat")) r.store.noChat.add(me.id);
			else r.store.noChat.remove(me.id);
			return ok();
		});
		s.route(API + "suggest\\.json", r -> {
			User me = r.needMe();
			r.store.suggests.add(obj("user_id", me.id, "desc", r.need("desc", "请输入您的意见"), "contact", r.json.optString("contact"),
					"time", System.currentTimeMillis()));
			return ok();
		});
	}

	/** Counts of the user's posts, the posts the user loved and the user's favourites. */
	static Object more(Req r) {
		User u = r.store.user(r.group(1));
		if (u == null) throw new Fail("用户不存在");
		int[] own = new int[2], loved = new int[2];
		for (JSONObject p : r.store.posts.values()) {
			int t = p.optInt("obj_type");
			if (t < 0 || t > 1) continue;
			JSONObject owner = p.optJSONObject("user");
			if (owner != null && u.id.equals(owner.optString("user_id"))) own[t]++;
			JSONArray loves = p.optJSONArray("loves");
			for (int i = 0; loves != null && i < loves.length(); i++) {
				JSONObject lu = loves.optJSONObject(i) == null ? null : loves.optJSONObject(i).optJSONObject("user");
				if (lu != null && u.id.equals(lu.optString("user_id"))) loved[t]++;
			}
		}
		int issues = 0;
		for (JSONObject c : r.store.comments) if (u.id.equals(c.optString("user_id"))) issues++;
		return ok(obj("remd_n", own[0], "company_n", own[1], "issue_n", issues, "love_remd_n", loved[0], "love_company_n", loved[1],
				"collect_n", r.store.collects.getOrDefault(u.id, new ArrayList<>()).size()));
	}

	/** json: user_name, voice, school, job, desc, city_id/city_name, hobby_list, birthdate, pics (image keys). */
	static Object update(Req r) {
		User u = r.needMe();
		if (!u.id.equals(r.group(1))) throw new Fail("无权操作");
		String name = r.need("user_name", "请输入昵称");
		if (name.length() > 30) throw new Fail("昵称最多30个字");
		u.name = name;
		u.voice = r.json.optString("voice").trim();
		u.school = r.json.optString("school").trim();
		u.job = r.json.optString("job").trim();
		u.desc = r.json.optString("desc").trim();
		if (r.json.has("city_id")) u.cityId = r.json.optString("city_id");
		if (r.json.has("city_name")) {
			u.cityName = r.json.optString("city_name");
			u.residence = u.cityName;
		}
		if (r.str("birthdate") != null) u.birthdate = Store.normDate(r.str("birthdate"));
		JSONArray hobbys = r.json.optJSONArray("hobby_list");
		if (hobbys != null) {
			u.hobbys = new ArrayList<>();
			for (int i = 0; i < hobbys.length(); i++) u.hobbys.add(hobbys.optString(i));
			u.interest = String.join(",", u.hobbys);
		}
		JSONArray pics = r.json.optJSONArray("pics");
		if (pics != null) {
			List<String> keys = new ArrayList<>();
			for (int i = 0; i < pics.length(); i++) if (r.store.image(pics.optString(i)) != null) keys.add(pics.optString(i));
			u.pics = keys;
		}
		return ok(r.store.full(u, u.id));
	}

	/** json {obj_id, obj_type}: adds or removes one of the caller's favourites. */
	static Object collect(Req r, boolean add) {
		User me = r.needMe();
		String type = String.valueOf(r.json.optInt("obj_type")), id = r.need("obj_id", "缺少对象");
		if (add && !r.store.posts.containsKey(type + "/" + id)) throw new Fail("内容不存在");
		List<String[]> list = r.store.collects.computeIfAbsent(me.id, k -> new ArrayList<>());
		boolean had = list.removeIf(c -> c[0].equals(type) && c[1].equals(id));
		if (add) list.add(0, new String[]{type, id});
		else if (!had) throw new Fail("未收藏");
		return ok();
	}

	/** json {limit, skip (a page index)}: the caller's favourites, newest first; num = the total. */
	static Object collects(Req r) {
		User me = r.needMe();
		List<JSONObject> all = new ArrayList<>();
		for (String[] c : r.store.collects.getOrDefault(me.id, new ArrayList<>())) {
			JSONObject p = r.store.posts.get(c[0] + "/" + c[1]);
			if (p != null) all.add(p);
		}
		return page(r, all);
	}

	/** json {limit, skip}: the posts the caller commented on, latest comment first, with that comment. */
	static Object objComms(Req r) throws Exception {
		User me = r.needMe();
		LinkedHashSet<String> seen = new LinkedHashSet<>();
		List<JSONObject> all = new ArrayList<>();
		for (int i = r.store.comments.size() - 1; i >= 0; i--) {
			JSONObject c = r.store.comments.get(i);
			String key = c.optInt("obj_type") + "/" + c.optString("obj_id");
			JSONObject p = r.store.posts.get(key);
			if (!me.id.equals(c.optString("user_id")) || p == null || !seen.add(key)) continue;
			all.add(new JSONObject().put("_id", c.optString("obj_id")).put("obj_type", c.optInt("obj_type"))
					.put("pics", p.optJSONArray("pics") == null ? new JSONArray() : p.optJSONArray("pics"))
					.put("last_comm", obj("comment", c.optString("comment"), "time", Store.stamp(c.optLong("time")))));
		}
		return page(r, all);
	}

	private static JSONObject page(Req r, List<JSONObject> all) {
		int limit = Math.max(1, r.json.optInt("limit", 20)), from = Math.max(0, r.json.optInt("skip")) * limit;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(all.size(), from + limit); i++) list.put(all.get(i));
		JSONObject j = BackendServer.okList(list);
		try {
			j.put("num", all.size());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return j;
	}

	/** Adds the user in the path to the caller's blacklist, or takes them off it. */
	static Object black(Req r, boolean add) {
		User me = r.needMe(), other = r.store.user(r.group(1));
		if (other == null) throw new Fail("用户不存在");
		java.util.Set<String> set = r.store.blacks.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
		if (add) set.add(other.id);
		else if (!set.remove(other.id)) throw new Fail("该用户不在黑名单中");
		return ok();
	}
}
