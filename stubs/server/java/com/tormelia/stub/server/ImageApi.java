// Stand-in for the app's backend: the image endpoints (mobile-img!*, the file upload the image ids point
// to, and the image host serving <domain><type>/<key>.jpg!<thumb>), answered from the backend stand-in's Store.
// What no request uploads is a plain placeholder: the preset backgrounds (df- keys, a dark solid colour each) and
// the map service's static map (v3/staticmap, one light colour at the size asked).
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.obj;
import static com.tormelia.stub.server.BackendServer.ok;

import com.tormelia.stub.server.BackendServer.Fail;
import com.tormelia.stub.server.BackendServer.Part;
import com.tormelia.stub.server.BackendServer.Raw;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.Image;
import com.tormelia.stub.server.Store.User;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class ImageApi {
	private static final String IMG = "/img/";
	private static final long POLICY_MS = 30 * 60 * 1000L;

	static void register(BackendServer s) {
		s.route(IMG + "mobile-img!getImgToken\\.json", r -> ok(obj("img_token", imgToken(r.store))));
		s.route(IMG + "mobile-img!getImgIds\\.json", ImageApi::getImgIds);
		s.route(IMG + "mobile-img!getImgId\\.json", ImageApi::getImgId);
		s.route(IMG + "mobile-img!upImg\\.json", ImageApi::upImg);
		s.route(IMG + "mobile-img!upImgDone\\.json", ImageApi::upImgDone);
		s.route(IMG + "upload", ImageApi::upload);
		// the image host: <type>/<key>.jpg!<thumb>; "alb-" keys are served from album/<key without prefix>
		s.route("/(?:[\\w\\-]+/)*([\\w+\\-]+)\\.jpg(?:!.*)?", ImageApi::serve);
		s.route("/v3/staticmap", r -> {
			String[] wh = r.param("size").split("\\*");
			return solid(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), 0xd4e6c8);
		});
	}

	/** Base64 of {"domain", "token"} as ImageUri.UriConfig.parseToken reads it. */
	static String imgToken(Store store) {
		String json = obj("domain", BackendServer.IMG_DOMAIN, "token", store.imgSecret).toString();
		return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	/** An upload grant {key, policy, sign}: policy = Base64 of {key, type, expiration}, sign = md5(policy&secret). */
	static JSONObject grant(Store store, String type, String key) {
		String json = obj("key", key, "type", type, "expiration", System.currentTimeMillis() + POLICY_MS).toString();
		String policy = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
		return obj("key", key, "policy", policy, "sign", md5(policy + "&" + store.imgSecret));
	}

	/** json {"type", "len"}: len grants, msg = the upload URL. */
	static Object getImgIds(Req r) {
		String type = r.need("type", "缺少图片类型");
		int len = r.json.optInt("len");
		if (len <= 0 || len > 50) throw new Fail("图片数量无效");
		JSONArray list = new JSONArray();
		for (int i = 0; i < len; i++) list.put(grant(r.store, type, r.store.newImageKey()));
		return BackendServer.envelope(true, BackendServer.UPLOAD_URL, null, list);
	}

	/** json {"type", "key"?}: one grant in map (for the given key when it is a valid key), msg = the upload URL. */
	static Object getImgId(Req r) {
		String type = r.need("type", "缺少图片类型"), key = r.str("key");
		if (key == null || !key.matches("[\\w+\\-]+")) key = r.store.newImageKey();
		return BackendServer.envelope(true, BackendServer.UPLOAD_URL, grant(r.store, type, key), null);
	}

	/** multipart: "policy", "signature", file part "file"; replies as ImageUploader.postImage reads it. */
	static Object upload(Req r) throws Exception {
		String policy = r.param("policy"), sign = r.param("signature");
		if (policy == null || sign == null || !md5(policy + "&" + r.store.imgSecret).equals(sign)) return refuse(401, "signature error");
		JSONObject p = new JSONObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
		if (p.optLong("expiration") < System.currentTimeMillis()) return refuse(401, "policy expired");
		Part file = r.files.get("file");
		if (file == null && !r.files.isEmpty()) file = r.files.values().iterator().next();
		if (file == null || file.bytes.length == 0) return refuse(400, "no file");
		String key = r.store.putImage(p.getString("key"), p.getString("type"), file.bytes);
		Image img = r.store.image(key);
		int[] wh = size(file.bytes);
		img.width = wh[0];
		img.height = wh[1];
		return obj("code", 200, "message", "ok", "url", "/" + img.type + "/" + key + ".jpg", "time", System.currentTimeMillis() / 1000,
				"image-width", wh[0], "image-height", wh[1], "image-frames", 1, "image-type", wh[2] == 1 ? "PNG" : "JPEG",
				"sign", md5(key + "&" + r.store.imgSecret));
	}

	private static Raw refuse(int code, String msg) {
		return new Raw(code, "application/json; charset=UTF-8", obj("code", code, "message", msg).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** json {"type", "id", "key", "name", "width", "height"}: the uploaded image belongs to object type/id. */
	static Object upImg(Req r) {
		Image img = uploaded(r.store, r.need("key", "缺少图片"));
		img.type = r.need("type", "缺少图片类型");
		img.objId = r.str("id");
		User me = r.me();
		if (me != null) img.owner = me.id;
		if (r.json.optInt("width") > 0) img.width = r.json.optInt("width");
		if (r.json.optInt("height") > 0) img.height = r.json.optInt("height");
		return ok(obj("key", img.key, "type", img.type, "id", img.objId == null ? "" : img.objId, "width", img.width, "height", img.height));
	}

	/**
	 * json {"id", "type", "keys": "k1,k2"}: attaches the keys to the object. For a user's album (mbalbum, user)
	 * the keys go first in the user's pics, so the first becomes the avatar; map.pics = the whole album.
	 */
	static Object upImgDone(Req r) {
		String id = r.need("id", "缺少对象"), type = r.need("type", "缺少图片类型");
		List<String> keys = new ArrayList<>();
		for (String k : r.need("keys", "没有图片").split(",")) if (!k.trim().isEmpty()) keys.add(uploaded(r.store, k.trim()).key);
		if (keys.isEmpty()) throw new Fail("没有图片");
		for (String k : keys) r.store.image(k).objId = id;
		List<String> pics = r.store.attachPics(type, id, keys);
		if ("mbalbum".equals(type) || "user".equals(type)) {
			User u = r.store.user(id), me = r.me();
			if (u == null) throw new Fail("用户不存在");
			if (me != null && !me.id.equals(u.id)) throw new Fail("无权操作");
			List<String> album = new ArrayList<>(keys);
			for (String k : u.pics) if (!album.contains(k)) album.add(k);
			u.pics = album;
			pics = album;
		}
		return ok(obj("id", id, "type", type, "pics", new JSONArray(pics)));
	}

	static Object serve(Req r) throws Exception {
		Image img = r.store.image(r.group(1));
		if (img == null || img.bytes == null) img = r.store.image("alb-" + r.group(1));
		if ((img == null || img.bytes == null) && r.group(1).startsWith("df-"))
			return solid(320, 320, Color.HSBtoRGB(Integer.parseInt(md5(r.group(1)).substring(0, 4), 16) / 65536f, 0.6f, 0.45f));
		if (img == null || img.bytes == null) return new Raw(404, "text/plain; charset=UTF-8", "no such image".getBytes(StandardCharsets.UTF_8));
		return new Raw(200, size(img.bytes)[2] == 1 ? "image/png" : "image/jpeg", img.bytes);
	}

	/** A PNG of one colour. */
	static Raw solid(int width, int height, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Raw(200, "image/png", out.toByteArray());
	}

	private static Image uploaded(Store store, String key) {
		Image img = store.image(key);
		if (img == null || img.bytes == null) throw new Fail("图片未上传: " + key);
		return img;
	}

	/** {width, height, 1 for PNG else 0} read from a PNG or JPEG header; 0x0 when unknown. */
	static int[] size(byte[] b) {
		if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			return new int[]{u16(b, 18), u16(b, 22), 1};
		for (int i = 2; b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && i + 9 < b.length; ) {
			int marker = b[i + 1] & 0xff;
			if ((b[i] & 0xff) != 0xFF || marker == 0xFF) {
				i++;
				continue;
			}
			if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD8)) {
				i += 2;
				continue;
			}
			if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
				return new int[]{u16(b, i + 7), u16(b, i + 5), 0};
			i += 2 + u16(b, i + 2);
		}
		return new int[]{0, 0, 0};
	}

	private static int u16(byte[] b, int i) {
		return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
