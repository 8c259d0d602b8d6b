// Stand-in for the app's backend: the travel companion posts ("company") — publish, the list paged as the
// app asks (scope, sex, order, search, author, liker), a post's detail with similar posts, likes (the
// likers' list is PeopleApi's), comments, delete, not interested, visit counts — and the grouped city list and city search
// (area!groupCities, area!search) from stubs/server/data/provinces.json. Posts live in the Store's posts
// as obj_type 1 (shared with the circle lists); likes in its loves, comments in its comments.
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

public final class CompanyApi {
	static final PostActions POSTS = new PostActions(1, "约伴不存在或已删除", "只能删除自己的约伴");
	private static final String API = "/mobile/nearby/company";

	static void register(BackendServer s) {
		s.route(API + "\\.json", CompanyApi::create);
		s.route(API + "!list\\.json", CompanyApi::list);
		POSTS.register(s, API);
		s.route(API + "/([^/]+)/info\\.json", CompanyApi::info);
		s.route("/mobile/area!groupCities\\.json", r -> BackendServer.okList(provinces(r)));
		s.route("/mobile/area!search\\.json", r -> {
			String key = r.need("keyword", "请输入城市名");
			JSONArray found = new JSONArray(), groups = provinces(r);
			for (int i = 0; i < groups.length(); i++) {
				JSONArray cities = groups.getJSONObject(i).getJSONArray("cities");
				for (int j = 0; j < cities.length(); j++) if (cities.getJSONObject(j).optString("name").contains(key)) found.put(cities.get(j));
			}
			if (found.length() == 0) throw new Fail("搜索不到结果");
			return BackendServer.okList(found);
		});
		ShareApi.lookup(2, (store, id) -> {
			synchronized (store) {
				JSONObject p = find(store, id);
				if (p == null) return null;
				JSONArray pics = new JSONArray();
				for (String k : store.pics("company", id)) pics.put("/company/" + k + ".jpg");
				return obj("title", "约伴：" + p.optString("dests_text"), "desc", p.optString("desc"), "pics", pics);
			}
		});
	}

	static JSONArray provinces(Req r) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/provinces.json")), StandardCharsets.UTF_8));
		return data.getJSONArray(r.json.optBoolean("is_foreign") ? "foreign" : "internal");
	}

	/** json = the writer's post (CompanyApi.toCompanyJson): route, times, place; map = {id}. */
	static Object create(Req r) throws Exception {
		User me = r.needMe();
		JSONObject in = r.json;
		JSONArray dests = in.optJSONArray("dests");
		if (dests == null || dests.length() < 2) throw new Fail("请设置目的地");
		if (in.optString("start_time").isEmpty()) throw new Fail("请设置出发时间");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < dests.length(); i++) text.append(i > 0 ? "—" : "").append(dests.getJSONObject(i).optString("name"));
		synchronized (r.store) {
			JSONObject p = obj("_id", r.store.nextId(), "obj_type", 1, "type", in.optInt("type", 1), "user", r.store.brief(me),
					"crt_time", Store.stamp(System.currentTimeMillis()), "visit_n", 0, "dests_text", text.toString());
			for (String k : new String[] {"city_id", "city_name", "desc", "start_time", "end_time", "dest_n", "go_loc_n", "loc_n"}) {
				if (in.has(k)) p.put(k, in.optString(k));
			}
			for (String k : new String[] {"loc", "dest_loc", "go_loc", "dests"}) if (in.opt(k) != null) p.put(k, in.get(k));
			r.store.posts.add(p);
			return ok(obj("id", p.optString("_id")));
		}
	}

	/** json {limit, skip (page), scope (2-4 = type 1-3), sex ("0" 男, "1" 女), hot|newest, keyword, user_id, loved_user}. */
	static Object list(Req r) throws Exception {
		User me = r.me();
		JSONObject q = r.json;
		String sex = "0".equals(q.optString("sex")) ? "男" : "1".equals(q.optString("sex")) ? "女" : null;
		String key = q.optString("keyword"), user = q.optString("user_id"), loved = q.optString("loved_user");
		int type = q.optInt("scope") - 1;
		List<JSONObject> all = new ArrayList<>();
		synchronized (r.store) {
			Set<String> denied = me == null ? new HashSet<>() : r.store.denied.getOrDefault(me.id, new HashSet<>());
			for (JSONObject p : r.store.posts) {
				if (p.optInt("obj_type") != 1 || denied.contains(p.optString("_id"))) continue;
				if (type > 0 && type != p.optInt("type")) continue;
				if (sex != null && !sex.equals(p.getJSONObject("user").optString("sex"))) continue;
				if (!key.isEmpty() && !p.optString("desc").contains(key) && !p.optString("dests_text").contains(key)) continue;
				if (!user.isEmpty() && !user.equals(RemdApi.author(p))) continue;
				if (!loved.isEmpty() && !r.store.loves.getOrDefault(p.optString("_id"), new HashSet<>()).contains(loved)) continue;
				all.add(0, view(r, p));
			}
		}
		if ("1".equals(q.optString("hot"))) all.sort(Comparator.comparingInt((JSONObject p) -> -(p.optInt("love_n") + p.optInt("comm_n"))));
		return RemdApi.page(r, new JSONArray(all));
	}

	/** map = the post, with the others of the same type sharing a destination as "similar". */
	static Object info(Req r) throws Exception {
		JSONObject p = post(r), v = view(r, p);
		JSONArray similar = new JSONArray();
		synchronized (r.store) {
			for (JSONObject o : r.store.posts) {
				if (o == p || o.optInt("obj_type") != 1 || o.optInt("type") != p.optInt("type")) continue;
				if (!shareDest(o, p)) continue;
				similar.put(view(r, o));
			}
		}
		return ok(v.put("similar", similar));
	}

	static boolean shareDest(JSONObject a, JSONObject b) {
		JSONArray x = a.optJSONArray("dests"), y = b.optJSONArray("dests");
		for (int i = 1; x != null && i < x.length(); i++) {
			for (int j = 1; y != null && j < y.length(); j++) {
				if (x.optJSONObject(i).optString("name").equals(y.optJSONObject(j).optString("name"))) return true;
			}
		}
		return false;
	}

	/** The post as the app reads it: RemdApi's view (author, likes, comments) with the pictures of "company". */
	static JSONObject view(Req r, JSONObject p) throws Exception {
		JSONObject v = RemdApi.view(r, p);
		JSONArray pics = new JSONArray();
		synchronized (r.store) {
			for (String k : r.store.pics("company", p.optString("_id"))) pics.put(obj("ukey", k));
		}
		return v.put("pics", pics);
	}

	static JSONObject find(Store store, String id) {
		return POSTS.find(store, id);
	}

	static JSONObject post(Req r) {
		return POSTS.post(r);
	}
}
