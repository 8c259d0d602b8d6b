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
	private static final String API = "/mobile/nearby/company";

	static void register(BackendServer s) {
		s.route(API + "\\.json", CompanyApi::create);
		s.route(API + "!list\\.json", CompanyApi::list);
		s.route(API + "!updateVisit\\.json", r -> {
			JSONArray ids = r.json.optJSONArray("ids");
			synchronized (r.store) {
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject p = find(r.store, ids.optString(i));
					if (p != null) p.put("visit_n", p.optInt("visit_n") + 1);
				}
			}
			return ok();
		});
		s.route(API + "/([^/]+)/info\\.json", CompanyApi::info);
		s.route(API + "/([^/]+)/comms\\.json", CompanyApi::comms);
		s.route(API + "/([^/]+)/addComm\\.json", CompanyApi::addComm);
		s.route(API + "/([^/]+)/deleteComm\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				JSONObject c = RemdApi.comment(r, post(r));
				if (!me.id.equals(c.getJSONObject("user").optString("user_id"))) throw new Fail("只能删除自己的评论");
				r.store.comments.get(r.group(1)).remove(c);
			}
			return ok();
		});
		s.route(API + "/([^/]+)/addCommLove\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				if (!RemdApi.lovers(RemdApi.comment(r, post(r))).add(me.id)) throw new Fail("您已经点过赞");
			}
			return ok();
		});
		s.route(API + "/([^/]+)/addLove\\.json", r -> love(r, true));
		s.route(API + "/([^/]+)/cancelLove\\.json", r -> love(r, false));
		s.route(API + "/([^/]+)/delete\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				JSONObject p = post(r);
				if (!me.id.equals(RemdApi.author(p))) throw new Fail("只能删除自己的约伴");
				r.store.posts.remove(p);
				r.store.comments.remove(r.group(1));
				r.store.loves.remove(r.group(1));
			}
			return ok();
		});
		s.route(API + "/([^/]+)/addDeny\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				post(r);
				r.store.denied.computeIfAbsent(me.id, k -> new HashSet<>()).add(r.group(1));
			}
			return ok();
		});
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
		for (JSONObject p : store.posts) if (p.optInt("obj_type") == 1 && id.equals(p.optString("_id"))) return p;
		return null;
	}

	static JSONObject post(Req r) {
		synchronized (r.store) {
			JSONObject p = find(r.store, r.group(1));
			if (p == null) throw new Fail("约伴不存在或已删除");
			return p;
		}
	}

	static Object love(Req r, boolean add) throws Exception {
		User me = r.needMe();
		synchronized (r.store) {
			Set<String> l = r.store.loves.computeIfAbsent(post(r).optString("_id"), k -> new HashSet<>());
			if (add ? !l.add(me.id) : !l.remove(me.id)) throw new Fail(add ? "您已经点过赞" : "您还没有点赞");
		}
		return ok();
	}

	/** json {limit, skip, is_my_comm}: the post's comments, oldest first, with likes as the caller sees them. */
	static Object comms(Req r) throws Exception {
		User me = r.me();
		JSONArray all = new JSONArray();
		synchronized (r.store) {
			for (JSONObject c : r.store.comments.getOrDefault(post(r).optString("_id"), new ArrayList<>())) {
				if (r.json.optBoolean("is_my_comm") && (me == null || !me.id.equals(c.getJSONObject("user").optString("user_id")))) continue;
				JSONObject v = new JSONObject();
				for (java.util.Iterator<String> it = c.keys(); it.hasNext();) {
					String k = it.next();
					if (!"lovers".equals(k)) v.put(k, c.get(k));
				}
				Set<String> lovers = RemdApi.lovers(c);
				all.put(v.put("love_n", lovers.size()).put("voted_by_me", me != null && lovers.contains(me.id) ? "Y" : "N"));
			}
		}
		return RemdApi.page(r, all);
	}

	/** json {user_id, comment, loc, loc_n, ref_id?}; map = {c_id}. An empty comment is refused. */
	static Object addComm(Req r) throws Exception {
		User me = r.needMe();
		String text = r.need("comment", "评论内容不能为空");
		synchronized (r.store) {
			JSONObject p = post(r);
			JSONObject c = obj("c_id", r.store.nextId(), "user", r.store.brief(me), "time", Store.stamp(System.currentTimeMillis()),
					"comment", text, "ref_id", r.json.optString("ref_id"), "lovers", new HashSet<String>());
			if (r.json.optJSONObject("loc") != null) c.put("loc", r.json.getJSONObject("loc"));
			r.store.comments.computeIfAbsent(p.optString("_id"), k -> new ArrayList<>()).add(c);
			return ok(obj("c_id", c.optString("c_id")));
		}
	}
}
