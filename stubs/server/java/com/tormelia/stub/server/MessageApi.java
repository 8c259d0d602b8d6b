// Stand-in for the app's backend: chat sending (im-chat) and the message pull (im-chat!pullMsg), answered
// from the backend stand-in's Store: each message waits in its receiver's queue until that receiver pulls it.
// Also the message area's user calls: find user (user!search), blacklist and private-chat shield, reports.
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.ok;
import static com.tormelia.stub.server.BackendServer.okList;

import com.tormelia.stub.server.BackendServer.Fail;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.User;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MessageApi {
	private static final String API = "/mobile/";

	static void register(BackendServer s) {
		s.route(API + "im-chat\\.json", MessageApi::chat);
		s.route(API + "im-chat!pullMsg\\.json", r -> okList(new JSONArray(r.store.drain(r.needMe().id))));
		s.route(API + "user!search\\.json", MessageApi::search);
		s.route(API + "user/([^/]+)/black\\.json", r -> block(r, 2));
		s.route(API + "user/([^/]+)/cancelBlack\\.json", r -> block(r, 0));
		s.route(API + "user/([^/]+)/addNoChat\\.json", r -> block(r, 1));
		s.route(API + "user/([^/]+)/cancelNoChat\\.json", r -> block(r, 0));
		s.route(API + "user/([^/]+)/fellowLoves\\.json", MessageApi::fellowLoves);
		s.route(API + "report\\.json", r -> {
			if (r.str("user_id") == null && r.str("obj_id") == null) throw new Fail("举报对象不存在");
			r.store.addReport(r.needMe().id, r.json);
			return ok();
		});
	}

	/**
	 * json {"sender", "receiver", "ct_type", "content", "time", "lat", "lng"} (+ "chat_type", "ukey" for
	 * images): queues a chat message (message_class 4 when the receiver follows the sender, else 5) for the
	 * receiver; map = the message (map.content is what the receiver gets).
	 */
	static Object chat(Req r) throws Exception {
		User me = r.needMe();
		String to = r.need("receiver", "缺少接收人");
		// 1000 is the system account (城迹君, whose welcome the app seeds): a real backend has it; chats to it are kept, unanswered
		if (r.store.user(to) == null && !"1000".equals(to)) throw new Fail("用户不存在");
		if (to.equals(me.id)) throw new Fail("不能给自己发消息");
		int blocked = r.store.blockLevel(to, me.id);
		if (blocked == 2) throw new Fail("对方已将你加入黑名单");
		if (blocked == 1) throw new Fail("对方已屏蔽你的私信");
		JSONObject m = r.store.message(r.store.follows(to, me.id) ? 4 : 5, me, to);
		m.put("ct_type", r.json.optInt("ct_type", 1)).put("content", r.json.optString("content"));
		double lat = r.json.optDouble("lat"), lng = r.json.optDouble("lng");
		if (!Double.isNaN(lat) && !Double.isNaN(lng) && !Double.isInfinite(lat) && !Double.isInfinite(lng))
			m.put("loc", new JSONObject().put("lat", lat).put("lng", lng));
		r.store.push(to, m);
		return ok(new JSONObject(m.toString()));
	}

	/** json {"keyword"}: users whose name holds it, or whose phone or id it is; list [{"relation", "user"}]. */
	static Object search(Req r) {
		User me = r.needMe();
		String k = r.str("keyword");
		JSONArray list = new JSONArray();
		if (k != null)
			for (User u : r.store.users())
				if (u.name != null && u.name.toLowerCase().contains(k.toLowerCase()) || k.equals(u.phone) || k.equals(u.id))
					list.put(BackendServer.obj("relation", r.store.relation(me.id, u.id), "user", r.store.brief(u)));
		if (list.length() == 0) throw new Fail("没有此用户");
		return okList(list);
	}

	/** user/{id}/black, cancelBlack, addNoChat, cancelNoChat: the caller's block of that user. */
	static Object block(Req r, int level) {
		User me = r.needMe();
		if (r.store.user(r.group(1)) == null) throw new Fail("用户不存在");
		r.store.block(me.id, r.group(1), level);
		return ok();
	}

	/** json {"limit", "skip"(page)}: the loves of the users that user follows, newest first, paged. */
	static Object fellowLoves(Req r) throws Exception {
		r.needMe();
		List<String> fellows = r.store.fellows(r.group(1));
		List<JSONObject> all = r.store.loves();
		Collections.reverse(all);
		int limit = Math.max(1, r.json.optInt("limit", 20)), skip = Math.max(0, r.json.optInt("skip", 0)) * limit;
		JSONArray list = new JSONArray();
		int seen = 0;
		for (JSONObject l : all) {
			if (!fellows.contains(l.getString("user_id")) || seen++ < skip) continue;
			if (list.length() == limit) break;
			User u = r.store.user(l.getString("user_id"));
			list.put(new JSONObject(l.toString()).put("user", r.store.brief(u)));
		}
		return okList(list);
	}
}
