// Stand-in for the app's backend: people endpoints (friend circle and a user's recent feed, nearby users from the
// positions reported through account!updateLocTime, album, counts, follows and fans, love lists, collect, report),
// computed from the backend stand-in's Store. Lists take json {"limit", "skip"} with skip the page number.
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.obj;
import static com.tormelia.stub.server.BackendServer.ok;

import com.tormelia.stub.server.BackendServer.Fail;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

final class PeopleApi {
	private static final String API = "/mobile/";

	static void register(BackendServer s) {
		s.route(API + "discover/circle!fellowList\\.json", r -> {
			User me = r.needMe();
			Set<String> who = new HashSet<>(r.store.fellows(me.id));
			return feed(r, p -> who.contains(author(p)));
		});
		s.route(API + "discover/circle/([^/]+)/recentList\\.json", r -> feed(r, p -> r.group(1).equals(author(p))));
		s.route(API + "discover/near-user\\.json", PeopleApi::nearUsers);
		s.route(API + "user/([^/]+)/album\\.json", r -> {
			JSONArray all = new JSONArray();
			for (String k : target(r).pics) all.put(obj("ukey", k, "img_type", "mbalbum"));
			return page(r, all);
		});
		s.route(API + "user/([^/]+)/more\\.json", r -> {
			String id = target(r).id;
			return ok(obj("remd_n", count(r, p -> id.equals(author(p)) && type(p) == 0), "company_n", count(r, p -> id.equals(author(p)) && type(p) == 1),
					"love_remd_n", count(r, p -> loved(r, p, id) && type(p) == 0), "love_company_n", count(r, p -> loved(r, p, id) && type(p) == 1),
					"collect_n", r.store.collects.getOrDefault(id, new ArrayList<>()).size(), "issue_n", 0));
		});
		s.route(API + "user/([^/]+)/loveMore\\.json", r -> {
			String id = target(r).id;
			JSONObject m = obj("remd_n", count(r, p -> loved(r, p, id) && type(p) == 0), "company_n", count(r, p -> loved(r, p, id) && type(p) == 1));
			for (JSONObject p : posts(r, x -> loved(r, x, id))) {
				JSONArray pics = RemdApi.anyView(r, p).optJSONArray("pics");
				if (pics != null && pics.length() > 0) m.put(type(p) == 0 ? "remd_cover" : "company_cover", pics.getJSONObject(0).optString("ukey"));
			}
			return ok(m);
		});
		s.route(API + "user/([^/]+)/fellows\\.json", r -> users(r, r.store.fellows(target(r).id)));
		s.route(API + "user/([^/]+)/fans\\.json", r -> users(r, r.store.fans(target(r).id)));
		s.route(API + "nearby/(?:remd|company)/([^/]+)/loves\\.json", r -> {
			Set<String> l;
			synchronized (r.store) {
				l = new HashSet<>(r.store.loves.getOrDefault(r.group(1), new HashSet<>()));
			}
			return users(r, new ArrayList<>(l));
		});
		s.route(API + "user/([^/]+)/addFellow\\.json", r -> fellow(r, true));
		s.route(API + "user/([^/]+)/cancelFellow\\.json", r -> fellow(r, false));
		s.route(API + "user/([^/]+)/addCollect\\.json", r -> {
			User me = r.needMe();
			String id = r.need("obj_id", "缺少收藏对象");
			synchronized (r.store) {
				List<JSONObject> l = r.store.collects.computeIfAbsent(me.id, k -> new ArrayList<>());
				for (JSONObject c : l) if (id.equals(c.optString("obj_id"))) throw new Fail("已经收藏过了");
				l.add(obj("obj_id", id, "obj_type", r.json.optInt("obj_type")));
			}
			return ok();
		});
		s.route(API + "report\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				r.store.reports.add(obj("user_id", me.id, "obj_id", r.need("obj_id", "缺少举报对象"), "obj_type", r.json.optInt("obj_type")));
			}
			return ok();
		});
	}

	static User target(Req r) {
		User u = r.store.user(r.group(1));
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	static String author(JSONObject p) {
		JSONObject u = p.optJSONObject("user");
		return u == null ? "" : u.optString("user_id");
	}

	static int type(JSONObject p) {
		return p.optInt("obj_type");
	}

	static boolean loved(Req r, JSONObject p, String id) {
		synchronized (r.store) {
			return r.store.loves.getOrDefault(p.optString("_id"), Collections.emptySet()).contains(id);
		}
	}

	/** The stored posts passing the test, newest first. */
	static List<JSONObject> posts(Req r, Predicate<JSONObject> test) {
		List<JSONObject> l = new ArrayList<>();
		synchronized (r.store) {
			for (JSONObject p : r.store.posts) if (test.test(p)) l.add(0, p);
		}
		return l;
	}

	static int count(Req r, Predicate<JSONObject> test) {
		return posts(r, test).size();
	}

	static JSONObject feed(Req r, Predicate<JSONObject> test) throws Exception {
		JSONArray all = new JSONArray();
		for (JSONObject p : posts(r, test)) all.put(RemdApi.anyView(r, p));
		return page(r, all);
	}

	/** One page of all (json limit, skip = page number) with num = the total. */
	static JSONObject page(Req r, JSONArray all) throws Exception {
		int limit = Math.max(1, r.json.optInt("limit", 20)), from = Math.max(0, r.json.optInt("skip")) * limit;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(all.length(), from + limit); i++) list.put(all.opt(i));
		JSONObject j = BackendServer.okList(list);
		j.put("num", all.length());
		return j;
	}

	/** Rows {relation (as the caller sees the user), user} of the given user ids. */
	static JSONObject users(Req r, List<String> ids) throws Exception {
		User me = r.me();
		JSONArray all = new JSONArray();
		for (String id : ids) {
			User u = r.store.user(id);
			if (u != null) all.put(obj("relation", String.valueOf(r.store.relation(me == null ? null : me.id, id)), "user", r.store.brief(u)));
		}
		return page(r, all);
	}

	/** Follows or unfollows the user in the path; the followed user gets the follow (1) / unfollow (6) message. */
	static Object fellow(Req r, boolean follow) {
		User me = r.needMe(), u = target(r);
		if (u.id.equals(me.id)) throw new Fail("不能关注自己");
		if (follow && u.status == 5) throw new Fail("该账号已被封");
		if (follow == r.store.follows(me.id, u.id)) throw new Fail(follow ? "已经关注过了" : "还没有关注");
		if (follow) r.store.follow(me.id, u.id);
		else r.store.unfollow(me.id, u.id);
		r.store.push(u.id, r.store.message(follow ? 1 : 6, me, u.id));
		return ok(obj("relation", r.store.relation(me.id, u.id)));
	}

	/**
	 * json {"lat", "lng", "limit", "skip"}: the other users with a reported position, nearest first; each row the
	 * user's map as user/{id}/info sends it plus "distance" (km).
	 */
	static Object nearUsers(Req r) throws Exception {
		User me = r.me();
		double lat = r.json.optDouble("lat"), lng = r.json.optDouble("lng");
		if ((Double.isNaN(lat) || Double.isNaN(lng)) && me != null && me.lat != null) {
			lat = me.lat;
			lng = me.lng;
		}
		if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Fail("位置无效");
		List<Object[]> near = new ArrayList<>();
		for (User u : r.store.users())
			if (u.lat != null && u.lng != null && (me == null || !me.id.equals(u.id))) near.add(new Object[] {km(lat, lng, u.lat, u.lng), u});
		near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		JSONArray all = new JSONArray();
		for (Object[] n : near) all.put(r.store.full((User) n[1], me == null ? null : me.id).put("distance", Math.round((Double) n[0] * 100) / 100.0));
		return page(r, all);
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
