// Stand-in for the app's backend: the nearby shares ("remd") — create, the list paged as the app asks
// (filter, order, search, city, tag, author, liker, place), a post's detail, likes, comments and their
// likes, delete, not interested, visit counts — and the city list (area!cities) from stubs/server/data.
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
	private static final String API = "/mobile/nearby/remd";

	static void register(BackendServer s) {
		s.route(API + "\\.json", r -> ok(obj("id", create(r.store, r.needMe(), r.json).optString("_id"))));
		s.route(API + "!list\\.json", RemdApi::list);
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
		s.route(API + "/([^/]+)/info\\.json", r -> ok(view(r, post(r))));
		s.route(API + "/([^/]+)/comms\\.json", RemdApi::comms);
		s.route(API + "/([^/]+)/addComm\\.json", RemdApi::addComm);
		s.route(API + "/([^/]+)/deleteComm\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				JSONObject c = comment(r, post(r));
				if (!me.id.equals(c.getJSONObject("user").optString("user_id"))) throw new Fail("只能删除自己的评论");
				r.store.comments.get(r.group(1)).remove(c);
			}
			return ok();
		});
		s.route(API + "/([^/]+)/addCommLove\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				JSONObject c = comment(r, post(r));
				if (!lovers(c).add(me.id)) throw new Fail("您已经点过赞");
			}
			return ok();
		});
		s.route(API + "/([^/]+)/addLove\\.json", r -> love(r, true));
		s.route(API + "/([^/]+)/cancelLove\\.json", r -> love(r, false));
		s.route(API + "/([^/]+)/delete\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				JSONObject p = post(r);
				if (!me.id.equals(author(p))) throw new Fail("只能删除自己的分享");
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
			User author = r.store.user(author(p));
			if (author != null) v.put("user", r.store.brief(author).put("age", Store.age(author.birthdate)));
			v.put("love_n", likers.size()).put("loves", loves).put("pics", pics)
					.put("comm_n", r.store.comments.getOrDefault(p.optString("_id"), new ArrayList<>()).size())
					.put("voted_by_me", me != null && likers.contains(me.id) ? "Y" : "N");
		}
		return v;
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
		for (JSONObject p : store.posts) if (p.optInt("obj_type") == 0 && id.equals(p.optString("_id"))) return p;
		return null;
	}

	static JSONObject post(Req r) {
		synchronized (r.store) {
			JSONObject p = find(r.store, r.group(1));
			if (p == null) throw new Fail("分享不存在或已删除");
			return p;
		}
	}

	static JSONObject comment(Req r, JSONObject p) {
		String cid = r.need("c_id", "缺少评论");
		for (JSONObject c : r.store.comments.getOrDefault(p.optString("_id"), new ArrayList<>())) if (cid.equals(c.optString("c_id"))) return c;
		throw new Fail("评论不存在");
	}

	@SuppressWarnings("unchecked")
	static Set<String> lovers(JSONObject c) {
		return (Set<String>) c.opt("lovers");
	}

	static Object love(Req r, boolean add) throws Exception {
		User me = r.needMe();
		synchronized (r.store) {
			Set<String> l = r.store.loves.computeIfAbsent(post(r).optString("_id"), k -> new HashSet<>());
			if (add ? !l.add(me.id) : !l.remove(me.id)) throw new Fail(add ? "您已经点过赞" : "您还没有点赞");
			notice(r.store, post(r), me, add ? 3 : 7, null);
		}
		return ok();
	}

	/** Tells the post's author of a like (3), an unlike (7) or a comment (2) by someone else, through the message pull. */
	static void notice(Store store, JSONObject p, User from, int cls, String comment) throws Exception {
		String author = p.getJSONObject("user").optString("user_id");
		if (author.equals(from.id)) return;
		List<String> pics = store.pics("remd", p.optString("_id"));
		JSONObject m = store.message(cls, from, author).put("obj_type", 0).put("obj_id", p.optString("_id"))
				.put("obj_content", p.optString("desc")).put("obj_cover", pics.isEmpty() ? "" : pics.get(0));
		if (comment != null) m.put("comment", comment);
		store.push(author, m);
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
				v.put("love_n", lovers(c).size()).put("voted_by_me", me != null && lovers(c).contains(me.id) ? "Y" : "N");
				all.put(v);
			}
		}
		return page(r, all);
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
			notice(r.store, p, me, 2, text);
			return ok(obj("c_id", c.optString("c_id")));
		}
	}
}
