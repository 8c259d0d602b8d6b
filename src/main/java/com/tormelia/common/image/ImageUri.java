/*
 * Builds signed image URLs from a type, key and thumbnail size. A base64 JSON token string, saved
 * in LoginPreference, is parsed into the static UriConfig fields. buildImageUri reloads that token
 * when none is set, builds "type/key.jpg!size", appends a "_upt" signature and puts the type's
 * domain in front. Until a token has been saved, the caller's default value comes back instead of
 * a URL.
 */
package com.tormelia.common.image;

import android.util.Base64;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.account.LoginPreference;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ValueUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUri {
	/**
	 * token
	 */
	private static String uploadToken = null;
	
	public static String getUploadToken() {
		return uploadToken;
	}
	
	/**
	 * 初始化, 仅在尚未设置时生效
	 */
	public static String initUploadToken(String syncToken) {
		// Only the first non-null value is kept; later calls return the stored token unchanged.
		if (syncToken != null && uploadToken == null)
			uploadToken = syncToken;
		return uploadToken;
	}

	/**
	 * 构建图片缩略图URL
	 */
	public static String buildThumbUri(String objType, String key, ThumbSize size) {
		// With no default, null comes back when the key is empty or no token can be loaded.
		return buildImageUri(objType, key, size, null, null);
	}
	
	protected static String buildImageUri(String type, String key, ThumbSize size, Date time, String def) {
		String thumbDef = size.getKey();
		String val = ValueUtil.toTrimmedString(key);
		if (ValueUtil.isEmpty(val))
			return def;

		// The token check runs before the key check, so even a value that is already a full
		// address gives def when no token exists.
		if (!UriConfig.hasToken()) {
			Log.d("ImgUri", "----not token: type=" + type + ", key=" + val + ", thumb=" + thumbDef);
			syncTokenFromConfig(LoginPreference.getInstance(BaseApplication.getInstance()));
			if (!UriConfig.hasToken())
				return def;
		}

		// Only keys made of word characters, '+' and '-' are built into URLs; any other value,
		// such as one containing '/' or ':', is returned as given.
		if (!Pattern.matches("^[\\w+\\-]+$", val)) {
			Log.d("ImgUri", "----not key: type=" + type + ", key=" + val + ", thumb=" + thumbDef);
			return val;
		}

		StringBuffer sb = new StringBuffer();
		String path;

		// Example: "alb-x9" with mbSmall gives the path "album/x9.jpg!mbSmall", but the signature
		// still uses the token chosen for the original type.
		if (ImageTypes.isAlbumKey(val)) {
			String alkey = ImageTypes.stripAlbumPrefix(new String(val));
			path = UriConfig.buildPathWithSuffix(ImageTypes.file, alkey, thumbDef);
		} else {
			path = UriConfig.buildPathWithSuffix(type, val, thumbDef);
		}
		sb.append(path);
		// The signed path carries a leading slash that the appended path does not.
		String signature = UriConfig.buildSign(type, time, "/" + path);
		if (signature != null) {
			sb.append("?" + "_upt").append("=").append(signature);
		}

		// The domain is prefixed directly; key "abc", type view and size mbBig give domain +
		// "view/abc.jpg!mbBig?_upt=" + 8 hex chars + timestamp.
		val = UriConfig.domainFor(type) + sb.toString();
		return val;
	}
	
	/**
	 * 从配置存储中同步token.
	 */
	public static void syncTokenFromConfig(LoginPreference loginPref) {
		String syncToken = loginPref.getImgToken();
		UriConfig.parseToken(syncToken);
		AppLog.debug("ImgUri", "----syncUptToken从配置加载token");
	}

	/**
	 * 保存并同步token
	 */
	public static void saveAndSyncToken(LoginPreference loginPref, String imgToken) {
		if (imgToken != null) {
			loginPref.setImgToken(imgToken);
			UriConfig.parseToken(imgToken);
			AppLog.debug("ImgUri", "----syncUptToken同步token");
		}
	}

	/**
	 * 域名、秘钥等配置
	 */
	private static class UriConfig {
		static String domain = "http://img.picstore.example";
		static String token = null;
		static String extType = null;
		static String extToken = null;
		static String extDomain = domain;

		static int expireMinutes = 30;
		static String extension = "jpg";

		/**
		 * The main domain and token change only when both are non-null. The ext_type, ext_domain
		 * and ext_token trio is taken together, or else extType and extToken are cleared; the old
		 * extDomain is then never chosen.
		 */
		public static void parseToken(String syncToken) {
			if (syncToken == null)
				return;
			byte[] bs = Base64.decode(syncToken, Base64.DEFAULT);
			String json = new String(bs);
			try {
				JSONObject jobj = NBSJSONObjectInstrumentation.init(json);
				String _domain = ValueUtil.toTrimmedString(jobj.opt("domain"));
				String _token = ValueUtil.toTrimmedString(jobj.opt("token"));
				String _extType = ValueUtil.toTrimmedString(jobj.opt("ext_type"));
				String _extDomain = ValueUtil.toTrimmedString(jobj.opt("ext_domain"));
				String _extToken = ValueUtil.toTrimmedString(jobj.opt("ext_token"));
				if (_domain != null && _token != null) {
					domain = _domain;
					token = _token;
				}
				if (_extType != null && _extDomain != null && _extToken != null) {
					extType = _extType;
					extDomain = _extDomain;
					extToken = _extToken;
				} else {
					extType = null;
					extToken = null;
				}
				AppLog.debug("ImgUri", "----syncUptToken解析token成功");
			} catch (JSONException e) {
				// Bad JSON keeps the main token but drops the per-type override.
				extType = null;
				extToken = null;
			}
		}

		static String tokenFor(String type) {
			// The ext token applies only to the one type named by extType; every other type uses
			// the main token.
			return extToken != null && extType != null && extType.equals(type) ? extToken : token;
		}

		static String domainFor(String type) {
			return extToken != null && extType != null && extType.equals(type) ? extDomain : domain;
		}

		static String buildSign(String type, Date time, String path) {
			path = path == null ? "/" : path;
			// Without a time, the current time aligned by DateUtil.alignToInterval with
			// expireMinutes is signed.
			time = (time == null) ? DateUtil.alignToInterval(new Date(), expireMinutes) : time;
			String key = tokenFor(type);
			String timeStr = ValueUtil.toTimestamp(time).toString();
			// Keeps 8 of the 32 hex digits, characters 12 to 19, and the timestamp follows them,
			// so the value carries its own time.
			String sign = md5Hex(key + "&" + timeStr + "&" + path).substring(12, 20);
			sign += timeStr;
			return sign;
		}

		static boolean hasToken() {
			return token != null;
		}

		static String buildPath(String type, String key) {
			type = ImageTypes.typeOrDefault(type);
			return type + "/" + key + "." + extension;
		}
		
		static String buildPathWithSuffix(String type, String key, String suffix) {
			String path = buildPath(type, key);
			if (suffix != null) {
				return path + "!" + suffix;
			}
			return path;
		}

		/**
		 * MD5十六进制字符串(32位)
		 */
		static String md5Hex(String val) {
			char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
			MessageDigest md5;
			try {
				md5 = MessageDigest.getInstance("MD5");
				md5.update(val.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage());
			}
			byte[] md = md5.digest();
			char chars[] = new char[md.length * 2];
			int k = 0;
			for (int i = 0; i < md.length; i++) {
				byte b = md[i];
				// Masking with 0xf after the shift keeps the sign bits of negative bytes out of
				// the high digit.
				chars[k++] = hexChars[b >> 4 & 0xf];
				chars[k++] = hexChars[b & 0xf];
			}
			return new String(chars);
		}

	}
}
