// Stand-in for the app's backend: account, user info, push id, crash report and app update endpoints
// (paths as ApiUrls builds them), answered from the backend stand-in's Store.
package com.tormelia.stub.server;

import static com.tormelia.stub.server.BackendServer.obj;
import static com.tormelia.stub.server.BackendServer.ok;

import com.tormelia.stub.server.BackendServer.Fail;
import com.tormelia.stub.server.BackendServer.Raw;
import com.tormelia.stub.server.BackendServer.Req;
import com.tormelia.stub.server.Store.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

final class AccountApi {
	private static final String API = "/mobile/";
	private static final String[] DEVICE = {"model", "os", "device_id", "version", "sdk"};

	static void register(BackendServer s) {
		s.route(API + "account!login\\.json", AccountApi::login);
		s.route(API + "account!regist\\.json", AccountApi::regist);
		s.route(API + "account!resetPwd\\.json", AccountApi::resetPwd);
		s.route(API + "account!updatePwd\\.json", AccountApi::updatePwd);
		s.route(API + "account!updateLocTime\\.json", AccountApi::updateLocTime);
		s.route(API + "push/([^/]+)/saveClientId\\.json", AccountApi::saveClientId);
		s.route(API + "user/([^/]+)/info\\.json", AccountApi::info);
		s.route(API + "crash!crash\\.json", r -> {
			r.store.addCrash(r.json.optString("ex"));
			return ok();
		});
		s.route("/app/apk!version\\.action", r -> ok(obj("version", r.store.apkVersion)));
		s.route("/app/apk!download\\.action", r -> new Raw(200, "application/vnd.android.package-archive", apk(r.store)));
	}

	/** The login/regist map: the user as UserApi.saveUserInfo reads it, with the token. */
	private static JSONObject session(Req r, User u) throws Exception {
		u.logTime = System.currentTimeMillis();
		return ok(r.store.full(u, u.id).put("token", u.token));
	}

	/** Form fields "email" (the phone or e-mail) and "password" (SHA-1 hex as regist stored it, or plain). */
	static Object login(Req r) throws Exception {
		User u = r.store.userByLogin(r.param("email"));
		if (u == null || !Store.passwordMatches(u, r.param("password"))) throw new Fail("用户名或密码错误");
		return session(r, u);
	}

	static Object regist(Req r) throws Exception {
		String phone = r.need("phone", "请输入手机号");
		String pwd = r.need("password", "请输入密码");
		String name = r.need("user_name", "请输入昵称");
		if (r.store.userByLogin(phone) != null) throw new Fail("该手机号已注册");
		User u = r.store.addUserHashed(phone, pwd, name, r.str("sex"), r.str("birthdate"));
		if (r.str("cn") != null) u.cn = r.str("cn").replace("+", "");
		putDevice(r, u);
		return session(r, u);
	}

	static Object resetPwd(Req r) {
		String phone = r.need("phone", "请输入手机号");
		String pwd = r.need("password", "请输入密码");
		User u = r.store.userByLogin(phone);
		if (u == null) throw new Fail("该手机号未注册");
		u.password = pwd.toLowerCase();
		return BackendServer.envelope(true, "密码重置成功", null, null);
	}

	/** json {"old_password", "password"}, both SHA-1 hex; the caller by uid/token. */
	static Object updatePwd(Req r) {
		User u = r.needMe();
		if (!Store.passwordMatches(u, r.str("old_password"))) throw new Fail("原密码错误");
		u.password = r.need("password", "请输入新密码").toLowerCase();
		return BackendServer.envelope(true, "密码修改成功", null, null);
	}

	/** json {"lat", "lng"}: the caller's last place and time. */
	static Object updateLocTime(Req r) {
		User u = r.needMe();
		double lat = r.json.optDouble("lat"), lng = r.json.optDouble("lng");
		if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Fail("位置无效");
		u.lat = lat;
		u.lng = lng;
		u.logTime = System.currentTimeMillis();
		return ok();
	}

	/** json {"clientid", device fields} for the user in the path, who must be the caller. */
	static Object saveClientId(Req r) {
		User u = r.needMe();
		if (!u.id.equals(r.group(1))) throw new Fail("无权操作");
		u.clientId = r.str("clientid");
		putDevice(r, u);
		return ok();
	}

	/** The user's profile; relation as seen by the caller (when logged in). */
	static Object info(Req r) {
		User u = r.store.user(r.group(1));
		if (u == null) throw new Fail("用户不存在");
		User me = r.me();
		return ok(r.store.full(u, me == null ? null : me.id));
	}

	private static void putDevice(Req r, User u) {
		for (String k : DEVICE) if (r.json.has(k)) u.device.put(k, r.json.opt(k));
	}

	/** The configured apk bytes, else a small zip made for the configured version. */
	static byte[] apk(Store store) throws IOException {
		if (store.apk != null) return store.apk;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(store.apkVersion.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
