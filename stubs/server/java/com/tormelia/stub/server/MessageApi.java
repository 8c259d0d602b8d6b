// Stand-in for the app's backend: chat sending (im-chat) and the message pull (im-chat!pullMsg), answered
// from the backend stand-in's Store: each message waits in its receiver's queue until that receiver pulls it.
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.ok;
import static com.tormelia.stub.server.BackendServer.okList;

import com.tormelia.stub.server.BackendServer.Fail;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

final class MessageApi {
	private static final String API = "/mobile/";

	static void register(BackendServer s) {
		s.route(API + "im-chat\\.json", MessageApi::chat);
		s.route(API + "im-chat!pullMsg\\.json", r -> okList(new JSONArray(r.store.drain(r.needMe().id))));
	}

	/**
	 * json {"sender", "receiver", "ct_type", "content", "time", "lat", "lng"} (+ "chat_type", "ukey" for
	 * images): queues a chat message (message_class 4 when the receiver follows the sender, else 5) for the
	 * receiver; map = the message (map.content is what the receiver gets).
	 */
	static Object chat(Req r) throws Exception {
		User me = r.needMe();
		String to = r.need("receiver", "缺少接收人");
		if (r.store.user(to) == null) throw new Fail("用户不存在");
		if (to.equals(me.id)) throw new Fail("不能给自己发消息");
		JSONObject m = r.store.message(r.store.follows(to, me.id) ? 4 : 5, me, to);
		m.put("ct_type", r.json.optInt("ct_type", 1)).put("content", r.json.optString("content"));
		double lat = r.json.optDouble("lat"), lng = r.json.optDouble("lng");
		if (!Double.isNaN(lat) && !Double.isNaN(lng) && !Double.isInfinite(lat) && !Double.isInfinite(lng))
			m.put("loc", new JSONObject().put("lat", lat).put("lng", lng));
		r.store.push(to, m);
		return ok(new JSONObject(m.toString()));
	}
}
