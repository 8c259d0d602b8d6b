// Stand-in for the app's backend: the "me" endpoints (profile save, favourites list and uncollect, my comments,
// the no-chat setting, feedback; paths as ApiUrls builds them), answered from the backend stand-in's Store.
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.obj;
import static com.tormelia.stub.server.BackendServer.ok;

import com.tormelia.stub.server.BackendServer.Fail;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MyApi {
	private static final String API = "/mobile/";

	static void register(BackendServer s) {
		s.route(API + "user/([^/]+)/update\\.json", MyApi::update);
		s.route(API + "user!collects\\.json", MyApi::collects);
		s.route(API + "user/([^/]+)/cancelCollect\\.json", MyApi::cancelCollect);
		s.route(API + "user!objComms\\.json", MyApi::objComms);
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

	/** json {obj_id, obj_type}: takes one post off the caller's favourites. */
	static Object cancelCollect(Req r) {
		User me = r.needMe();
		String id = r.need("obj_id", "缺少对象");
		if (!r.store.collects.getOrDefault(me.id, new ArrayList<>()).removeIf(c -> id.equals(c.optString("obj_id")))) throw new Fail("未收藏");
		return ok();
	}

	/** The stored post of that id, or null. */
	private static JSONObject post(Store store, String id) {
		for (JSONObject p : store.posts) if (id.equals(p.optString("_id"))) return p;
		return null;
	}

	/** json {limit, skip (a page index)}: the caller's favourites, the latest first; num = the total. */
	static Object collects(Req r) throws Exception {
		User me = r.needMe();
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject c : r.store.collects.getOrDefault(me.id, new ArrayList<>())) {
			JSONObject p = post(r.store, c.optString("obj_id"));
			if (p != null) all.add(0, RemdApi.anyView(r, p));
		}
		return page(r, all);
	}

	/** json {limit, skip}: the posts the caller commented on, the latest comment first, with that comment. */
	static Object objComms(Req r) throws Exception {
		User me = r.needMe();
		List<JSONObject[]> mine = new ArrayList<>();
		for (JSONObject p : r.store.posts) {
			JSONObject last = null;
			for (JSONObject c : r.store.comments.getOrDefault(p.optString("_id"), new ArrayList<>())) {
				JSONObject u = c.optJSONObject("user");
				if (u != null && me.id.equals(u.optString("user_id"))) last = c;
			}
			if (last != null) mine.add(new JSONObject[]{p, last});
		}
		mine.sort((a, b) -> b[1].optString("time").compareTo(a[1].optString("time")));
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject[] m : mine) {
			all.add(new JSONObject().put("_id", m[0].optString("_id")).put("obj_type", m[0].optInt("obj_type"))
					.put("pics", RemdApi.anyView(r, m[0]).getJSONArray("pics"))
					.put("last_comm", obj("comment", m[1].optString("comment"), "time", m[1].optString("time"))));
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
}
