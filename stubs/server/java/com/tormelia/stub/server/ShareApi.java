// Stand-in for the app's backend: the share link page (share.example/share.action?type=T&id=ID, the link the
// share managers hand to WeChat, Weibo and QQ; T: 1 post, 2 companion post, 3 destination) and the social
// callback (app/social!callback.action: the Weibo auth redirect and ShareApiRequest's report), answered from
// the backend stand-in's Store.
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.obj;
import static com.tormelia.stub.server.BackendServer.ok;

import com.tormelia.stub.server.BackendServer.Raw;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShareApi {
	/** Finds a shared object in the store: {"title", "desc", "pics": [image URLs]}, or null when there is none. */
	public interface Lookup {
		JSONObject find(Store store, String id);
	}

	private static final Map<Integer, Lookup> LOOKUPS = new HashMap<>();

	/** The area APIs that keep posts, companion posts and destinations say here how the page finds them. */
	public static synchronized void lookup(int type, Lookup lookup) {
		LOOKUPS.put(type, lookup);
	}

	static void register(BackendServer s) {
		s.route("/share\\.action", ShareApi::page);
		s.route("/app/social!callback\\.action", ShareApi::callback);
	}

	/** query type, id: an HTML page of the shared object (its title, text and pictures), 404 when unknown. */
	static Object page(Req r) throws Exception {
		Lookup lookup;
		synchronized (ShareApi.class) {
			lookup = LOOKUPS.get(parse(r.param("type")));
		}
		JSONObject o = lookup == null || r.param("id") == null ? null : lookup.find(r.store, r.param("id"));
		if (o == null) return html(404, "内容不存在", "<p>分享的内容不存在或已删除</p>");
		StringBuilder body = new StringBuilder("<h1>").append(esc(o.optString("title"))).append("</h1><p>")
				.append(esc(o.optString("desc"))).append("</p>");
		JSONArray pics = o.optJSONArray("pics");
		for (int i = 0; pics != null && i < pics.length(); i++) body.append("<img src=\"").append(esc(pics.getString(i))).append("\">");
		return html(200, o.optString("title"), body.toString());
	}

	/**
	 * form uid, token, json (ShareApiRequest) or query params (the auth redirect): kept for the caller (or
	 * for no user); map.count = how many the caller has sent.
	 */
	static Object callback(Req r) {
		User me = r.me();
		JSONObject record = r.json.length() > 0 ? r.json : new JSONObject();
		if (r.json.length() == 0) {
			for (Map.Entry<String, String> p : r.params.entrySet()) {
				if (!p.getKey().equals("token") && !p.getKey().equals("uid")) put(record, p.getKey(), p.getValue());
			}
		}
		List<JSONObject> list = r.store.socials.computeIfAbsent(me == null ? "" : me.id, k -> new ArrayList<>());
		list.add(record);
		return ok(obj("count", list.size()));
	}

	private static void put(JSONObject o, String k, String v) {
		try {
			o.put(k, v);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Raw html(int code, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
		return new Raw(code, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
