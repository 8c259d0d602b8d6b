/*
 * Maps image type codes to display labels and lists the types usable when sharing an article. The
 * codes double as folder names in built image URLs: typeOrDefault sends unknown codes to the
 * "default" folder, and typeLabel falls back to the raw code. The album helpers recognise and
 * remove an "alb-" key prefix.
 */
package com.tormelia.common.image;

import com.tormelia.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageTypes {
	public final static String df = "default";
	public static String view = "view"; // 景点
	public static String dest = "dest"; // 目的地
	public static String site = "site"; // 站点
	public static String tip = "tip"; // 攻略
	public static String user = "user"; // 用户头像
	public static String note = "note"; // 游记
	public static String diary = "diary"; // 日志
	public static String file = "album"; // 照片
	public static String event = "event"; // 活动
	public static String group = "group"; // 小组
	public static String poster = "poster"; // 活动封面
	public static String avatar = "avatar"; // 小组头像
	public static String remd = "remd"; // 推荐
	public static String company = "company"; // 约伴/搭伴
	public static String issue = "issue"; // 问答
	public static String chat = "chat"; // 聊天图片
	public static String mbalbum = "mbalbum"; // 用户相册
	/**
	 * This has the same value as user, so its label, put later in the static block, replaces the
	 * user label: typeLabel("user") gives "用户".
	 */
	public static String mbuser = "user"; // 用户
	
	/**
	 * Filled once in the static initializer and only read afterwards; its keys decide which types
	 * typeOrDefault accepts.
	 */
	private final static Map<String, String> typeNames = new HashMap<String, String>();
	
	static {
		typeNames.put(view, "景点");
		typeNames.put(dest, "目的地");
		typeNames.put(site, "站点");
		typeNames.put(tip, "旅游攻略");
		typeNames.put(user, "用户头像");
		typeNames.put(note, "游记");
		typeNames.put(diary, "日志");
		typeNames.put(file, "照片");
		typeNames.put(event, "活动");
		typeNames.put(group, "小组");
		typeNames.put(poster, "活动封面");
		typeNames.put(avatar, "小组头像");
		typeNames.put(remd, "推荐");
		typeNames.put(company, "约伴");
		typeNames.put(issue, "问答");
		typeNames.put(mbuser, "用户");
		typeNames.put(mbalbum, "用户相册");
		typeNames.put(chat, "聊天图片");
	}
	
	// 可用于分享文章的图片
	public final static List<String> shareRefTypes = new ArrayList<String>();
	static {
		shareRefTypes.add(file);
		shareRefTypes.add(view);
		shareRefTypes.add(site);
		shareRefTypes.add(note);
		shareRefTypes.add(tip);
		shareRefTypes.add(diary);
		shareRefTypes.add(event);
	}
	
	public final static String defaultTypeName() {
		return df;
	}
	
	public final static String typeOrDefault(String type) {
		// For example "foo" is unknown and yields "default", so its images are built under the
		// default/ folder.
		return typeNames.containsKey(type) ? type : defaultTypeName();
	}
	
	public final static String typeLabel(String type) {
		String label = typeNames.get(type);
		// An unknown code is its own label; null has no entry, so it gives null.
		if (label == null) label = type;
		return label;
	}
	
	public static boolean isAlbumKey(String key) {
		return ValueUtil.matches(key, "^alb\\-");
	}
	
	public static String stripAlbumPrefix(String key) {
		// Removes only a leading "alb-", so "alb-x9" becomes "x9".
		return key.replaceAll("^alb\\-", "");
	}
}
