// Stand-in for the app's backend: the in-memory data of the backend stand-in (users, follows, images,
// messages, crash reports). BackendServer's handlers and tests share it; every call is synchronized on it.
// A message stored for a user is also handed to the JPush stand-in's push service (JPushInterface.push).
package com.tormelia.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	public static class User {
		public String id, cn = "86", phone, email = "", password, name, sex = "", birthdate = "", token;
		public String voice = "", desc = "", residence = "", school = "", job = "", interest = "";
		public String cityId = "", cityName = "", clientId;
		public List<String> hobbys = new ArrayList<>();
		/** album image keys; the first one is the avatar */
		public List<String> pics = new ArrayList<>();
		public Double lat, lng;
		public long created = System.currentTimeMillis(), logTime = created;
		/** 5 = locked (the app shows the seal) */
		public int status;
		public Map<String, Object> device = new HashMap<>();

		public String avatar() {
			return pics.isEmpty() ? "" : pics.get(0);
		}
	}

	/** An uploaded image: its bytes and what upImg/upImgDone attached it to. */
	public static class Image {
		public String key, type, objId, owner;
		public byte[] bytes;
		public int width, height;
	}

	private long seq = 10000;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Set<String>> following = new HashMap<>();
	private final Map<String, Image> images = new HashMap<>();
	private final Map<String, List<String>> objPics = new HashMap<>();
	private final Map<String, List<JSONObject>> inboxes = new HashMap<>();
	private final List<String> crashes = new ArrayList<>();
	/** what the social callback was told, per user id ("" for no user), oldest first (ShareApi) */
	public final Map<String, List<JSONObject>> socials = new HashMap<>();
	/** feed posts as the circle lists send them (obj_type 0 share, 1 companion post, "user" = brief), newest last */
	public final List<JSONObject> posts = new ArrayList<>();
	/** who loved which post (post _id -> user ids), each user's collects and the reports sent */
	public final Map<String, Set<String>> loves = new HashMap<>();
	public final Map<String, List<JSONObject>> collects = new HashMap<>();
	public final List<JSONObject> reports = new ArrayList<>();
	private final Map<String, Map<String, Integer>> blocks = new HashMap<>();
	/** each like as a record (user, object, time), for the likes of followed users */
	private final List<JSONObject> loveLog = new ArrayList<>();
	/** the secret behind the image token and the upload policies */
	public final String imgSecret = UUID.randomUUID().toString().replace("-", "");
	public String apkVersion = "1.0";
	public byte[] apk;
	/** comments by post id, oldest first, and the posts each user marked not interesting */
	public final Map<String, List<JSONObject>> comments = new HashMap<>();
	public final Map<String, Set<String>> denied = new HashMap<>();
	/** my space: each user's blacklist, the users who take no chat from strangers, feedback */
	public final Map<String, Set<String>> blacks = new HashMap<>();
	public final Set<String> noChat = new LinkedHashSet<>();
	public final List<JSONObject> suggests = new ArrayList<>();

	public synchronized String nextId() {
		return String.valueOf(++seq);
	}

	// ---- users

	/** Registers a user as account!regist does; password is the plain text (stored as the app's SHA-1 hex). */
	public synchronized User addUser(String phone, String password, String name, String sex, String birthdate) {
		return addUserHashed(phone, sha1(password.trim()), name, sex, birthdate);
	}

	/** As addUser, with the password already the SHA-1 hex the app sends. */
	public synchronized User addUserHashed(String phone, String passwordSha1, String name, String sex, String birthdate) {
		if (userByLogin(phone) != null) throw new IllegalStateException("phone taken: " + phone);
		User u = new User();
		u.id = nextId();
		u.phone = phone;
		u.password = passwordSha1.toLowerCase();
		u.name = name;
		u.sex = sex == null ? "" : sex;
		u.birthdate = normDate(birthdate);
		u.token = UUID.randomUUID().toString().replace("-", "");
		users.put(u.id, u);
		return u;
	}

	public synchronized User user(String id) {
		return id == null ? null : users.get(id);
	}

	public synchronized List<User> users() {
		return new ArrayList<>(users.values());
	}

	/** The user a login name stands for: the phone (with or without country code) or the e-mail. */
	public synchronized User userByLogin(String login) {
		if (login == null || login.trim().isEmpty()) return null;
		String l = login.trim();
		for (User u : users.values())
			if (l.equals(u.phone) || l.equals("+" + u.cn + u.phone) || l.equals(u.cn + u.phone) || l.equalsIgnoreCase(u.email)) return u;
		return null;
	}

	public synchronized User userByToken(String token) {
		if (token == null || token.isEmpty()) return null;
		for (User u : users.values()) if (token.equals(u.token)) return u;
		return null;
	}

	/** True when pwd is the stored SHA-1 hex itself or the plain text it was made from. */
	public static boolean passwordMatches(User u, String pwd) {
		return pwd != null && (pwd.equalsIgnoreCase(u.password) || sha1(pwd.trim()).equals(u.password));
	}

	// ---- follows; relation as the app reads it: 0 none, 1 target follows viewer, 2 viewer follows target, 3 both

	public synchronized void follow(String from, String to) {
		following.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(to);
	}

	public synchronized void unfollow(String from, String to) {
		Set<String> s = following.get(from);
		if (s != null) s.remove(to);
	}

	public synchronized boolean follows(String from, String to) {
		Set<String> s = following.get(from);
		return s != null && s.contains(to);
	}

	public synchronized List<String> fellows(String id) {
		return new ArrayList<>(following.getOrDefault(id, new LinkedHashSet<>()));
	}

	public synchronized List<String> fans(String id) {
		List<String> r = new ArrayList<>();
		for (Map.Entry<String, Set<String>> e : following.entrySet()) if (e.getValue().contains(id)) r.add(e.getKey());
		return r;
	}

	public synchronized int relation(String viewer, String target) {
		if (viewer == null || target == null) return 0;
		return (follows(viewer, target) ? 2 : 0) + (follows(target, viewer) ? 1 : 0);
	}

	// ---- images

	/** A fresh image key (fits ImageUri's ^[\w+\-]+$ and never starts with "alb-"). */
	public synchronized String newImageKey() {
		return "i" + nextId() + UUID.randomUUID().toString().substring(0, 8);
	}

	/** Stores image bytes under a key (new when key is null) and returns the key. */
	public synchronized String putImage(String key, String type, byte[] bytes) {
		Image img = images.get(key == null ? "" : key);
		if (img == null) {
			img = new Image();
			img.key = key == null ? newImageKey() : key;
			images.put(img.key, img);
		}
		img.type = type;
		img.bytes = bytes;
		return img.key;
	}

	public synchronized Image image(String key) {
		return key == null ? null : images.get(key);
	}

	/** Attaches uploaded keys to an object (type + id), as upImgDone does; returns the object's keys. */
	public synchronized List<String> attachPics(String type, String objId, List<String> keys) {
		List<String> list = objPics.computeIfAbsent(type + "/" + objId, k -> new ArrayList<>());
		for (String k : keys) if (!list.contains(k)) list.add(k);
		return new ArrayList<>(list);
	}

	public synchronized List<String> pics(String type, String objId) {
		return new ArrayList<>(objPics.getOrDefault(type + "/" + objId, new ArrayList<>()));
	}

	// ---- messages: each receiver's queue, handed out once by im-chat!pullMsg; pushed at once to a device
	// bound to the receiver's alias too (the app keeps one copy of a msg_id)

	public synchronized void push(String receiver, JSONObject msg) {
		inboxes.computeIfAbsent(receiver, k -> new ArrayList<>()).add(msg);
		cn.jpush.android.api.JPushInterface.push(receiver, msg.toString());
	}

	public synchronized List<JSONObject> drain(String receiver) {
		List<JSONObject> l = inboxes.remove(receiver);
		return l == null ? new ArrayList<>() : l;
	}

	public synchronized List<JSONObject> pending(String receiver) {
		return new ArrayList<>(inboxes.getOrDefault(receiver, new ArrayList<>()));
	}

	/**
	 * A message as the app's MsgRequest/JpushReceiver read it, from sender to receiver, of message_class
	 * cls (1 follow, 2 comment, 3 like, 4/5 chat, 6 unfollow, 7 unlike, 8 comment deleted, 9+ broadcast).
	 */
	public synchronized JSONObject message(int cls, User sender, String receiver) {
		JSONObject m = new JSONObject();
		try {
			m.put("message_class", cls).put("msg_id", nextId()).put("receiver", receiver).put("time", System.currentTimeMillis());
			if (sender != null) {
				m.put("sender", sender.id).put("send_user", brief(sender)).put("relation", relation(receiver, sender.id));
				if (sender.lat != null && sender.lng != null) m.put("loc", new JSONObject().put("lat", sender.lat).put("lng", sender.lng));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return m;
	}

	// ---- blocks, as the app's user table keeps them: 2 blacklisted, 1 private chat shielded, 0 none

	public synchronized void block(String from, String to, int level) {
		if (level == 0) blocks.getOrDefault(from, new HashMap<>()).remove(to);
		else blocks.computeIfAbsent(from, k -> new HashMap<>()).put(to, level);
	}

	public synchronized int blockLevel(String from, String to) {
		return blocks.getOrDefault(from, new HashMap<>()).getOrDefault(to, 0);
	}

	// ---- loves: who liked which share (obj_type 0 remd, 1 company), newest last; the love endpoints add them

	public synchronized void addLove(User u, int objType, String objId, String cover) {
		try {
			JSONObject love = new JSONObject().put("user_id", u.id).put("obj_type", objType).put("obj_id", objId)
					.put("obj_cover", cover == null ? "" : cover).put("time", System.currentTimeMillis());
			if (u.lat != null && u.lng != null) love.put("loc", new JSONObject().put("lat", u.lat).put("lng", u.lng));
			loveLog.add(love);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void removeLove(String userId, String objId) {
		loveLog.removeIf(l -> userId.equals(l.optString("user_id")) && objId.equals(l.optString("obj_id")));
	}

	public synchronized List<JSONObject> loves() {
		return new ArrayList<>(loveLog);
	}

	// ---- reports (users and shares), with the reporter's id under "from"

	public synchronized void addReport(String from, JSONObject report) {
		try {
			reports.add(new JSONObject(report.toString()).put("from", from));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized List<JSONObject> reports() {
		return new ArrayList<>(reports);
	}

	// ---- crash reports

	public synchronized void addCrash(String ex) {
		crashes.add(ex);
	}

	public synchronized List<String> crashes() {
		return new ArrayList<>(crashes);
	}

	// ---- user JSON as the app reads it

	/** The short user object of lists and messages: user_id, user_name, sex, birthdate, voice, pt_key. */
	public synchronized JSONObject brief(User u) {
		try {
			return new JSONObject().put("user_id", u.id).put("user_name", u.name).put("sex", u.sex)
					.put("birthdate", u.birthdate).put("voice", u.voice).put("pt_key", u.avatar());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The full user map of login/regist and user/{id}/info, relation as seen by viewer (may be null). */
	public synchronized JSONObject full(User u, String viewer) {
		JSONObject j = brief(u);
		try {
			JSONArray pics = new JSONArray();
			for (String k : u.pics) pics.put(new JSONObject().put("ukey", k));
			j.put("pics", pics).put("age", age(u.birthdate)).put("email", u.email).put("residence", u.residence)
					.put("school", u.school).put("job", u.job).put("interest", u.interest).put("desc", u.desc)
					.put("log_time", stamp(u.logTime)).put("create_date", stamp(u.created))
					.put("fellow_n", fellows(u.id).size()).put("fans_n", fans(u.id).size())
					.put("relation", relation(viewer, u.id)).put("hobbys", new JSONArray(u.hobbys))
					.put("city_id", u.cityId).put("city_name", u.cityName).put("love_n", 0).put("status", u.status);
			if (u.lat != null && u.lng != null) j.put("log_loc", new JSONObject().put("lat", u.lat).put("lng", u.lng));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return j;
	}

	// ---- helpers

	public static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String stamp(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** "1990-1-5" (the app's picker form) becomes "1990-01-05"; what does not parse stays. */
	static String normDate(String d) {
		if (d == null) return "";
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			f.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd").format(f.parse(d.trim()));
		} catch (Exception e) {
			return d.trim();
		}
	}

	static int age(String birthdate) {
		try {
			Calendar b = Calendar.getInstance();
			b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthdate));
			Calendar now = Calendar.getInstance();
			int a = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) a--;
			return Math.max(a, 0);
		} catch (Exception e) {
			return 0;
		}
	}
}
