// Stand-in for the app's backend: the routes that the nearby shares (obj_type 0, RemdApi) and the companion
// posts (obj_type 1, CompanyApi) have alike — visit counts, comments and their likes, likes, delete, not
// interested — over the Store's posts, comments and loves; likes and comments reach the post's author through the message pull, likes the likers' followers (the loves log).
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.obj;
import static com.tormelia.stub.server.BackendServer.ok;

import com.tormelia.stub.server.BackendServer.Fail;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class PostActions {
	final int objType;
	final String missing, notOwn;

	PostActions(int objType, String missing, String notOwn) {
		this.objType = objType;
		this.missing = missing;
		this.notOwn = notOwn;
	}

	void register(BackendServer s, String api) {
		s.route(api + "!updateVisit\\.json", r -> {
			JSONArray ids = r.json.optJSONArray("ids");
			synchronized (r.store) {
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject p = find(r.store, ids.optString(i));
					if (p != null) p.put("visit_n", p.optInt("visit_n") + 1);
				}
			}
			return ok();
		});
		s.route(api + "/([^/]+)/comms\\.json", this::comms);
		s.route(api + "/([^/]+)/addComm\\.json", this::addComm);
		s.route(api + "/([^/]+)/deleteComm\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				JSONObject c = comment(r, post(r));
				if (!me.id.equals(c.getJSONObject("user").optString("user_id"))) throw new Fail("只能删除自己的评论");
				r.store.comments.get(r.group(1)).remove(c);
			}
			return ok();
		});
		s.route(api + "/([^/]+)/addCommLove\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				if (!lovers(comment(r, post(r))).add(me.id)) throw new Fail("您已经点过赞");
			}
			return ok();
		});
		s.route(api + "/([^/]+)/addLove\\.json", r -> love(r, true));
		s.route(api + "/([^/]+)/cancelLove\\.json", r -> love(r, false));
		s.route(api + "/([^/]+)/delete\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				JSONObject p = post(r);
				if (!me.id.equals(RemdApi.author(p))) throw new Fail(notOwn);
				r.store.posts.remove(p);
				r.store.comments.remove(r.group(1));
				r.store.loves.remove(r.group(1));
			}
			return ok();
		});
		s.route(api + "/([^/]+)/addDeny\\.json", r -> {
			User me = r.needMe();
			synchronized (r.store) {
				post(r);
				r.store.denied.computeIfAbsent(me.id, k -> new HashSet<>()).add(r.group(1));
			}
			return ok();
		});
	}

	JSONObject find(Store store, String id) {
		for (JSONObject p : store.posts) if (p.optInt("obj_type") == objType && id.equals(p.optString("_id"))) return p;
		return null;
	}

	JSONObject post(Req r) {
		synchronized (r.store) {
			JSONObject p = find(r.store, r.group(1));
			if (p == null) throw new Fail(missing);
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

	Object love(Req r, boolean add) throws Exception {
		User me = r.needMe();
		synchronized (r.store) {
			JSONObject p = post(r);
			Set<String> l = r.store.loves.computeIfAbsent(p.optString("_id"), k -> new HashSet<>());
			if (add ? !l.add(me.id) : !l.remove(me.id)) throw new Fail(add ? "您已经点过赞" : "您还没有点赞");
			if (add) r.store.addLove(me, objType, p.optString("_id"), cover(r.store, p));
			else r.store.removeLove(me.id, p.optString("_id"));
			notice(r.store, p, me, add ? 3 : 7, null);
		}
		return ok();
	}

	/** Tells the post's author of a like (3), an unlike (7) or a comment (2) by someone else, through the push and the message pull. */
	void notice(Store store, JSONObject p, User from, int cls, String comment) throws Exception {
		String author = p.getJSONObject("user").optString("user_id");
		if (author.equals(from.id)) return;
		JSONObject m = store.message(cls, from, author).put("obj_type", objType).put("obj_id", p.optString("_id"))
				.put("obj_content", p.optString("desc")).put("obj_cover", cover(store, p));
		if (comment != null) m.put("comment", comment);
		store.push(author, m);
	}

	/** The post's first picture key, or its preset background's ("" when none). */
	String cover(Store store, JSONObject p) {
		List<String> pics = store.pics(objType == 0 ? "remd" : "company", p.optString("_id"));
		return pics.isEmpty() ? p.optString("default_bg") : pics.get(0);
	}

	/** json {limit, skip, is_my_comm}: the post's comments, oldest first, with likes as the caller sees them. */
	Object comms(Req r) throws Exception {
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
		return RemdApi.page(r, all);
	}

	/** json {user_id, comment, loc, loc_n, ref_id?}; map = {c_id}. An empty comment is refused. */
	Object addComm(Req r) throws Exception {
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
