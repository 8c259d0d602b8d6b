/*
 * Shorthand builders that turn JSON fields or keys into image URLs through ImageUri. Many return a
 * pair, a thumbnail or cover first and the mbBig image second. Each chooses the type folder and
 * ThumbSize, while signing, token loading and key checks happen in ImageUri.
 */
package com.tormelia.common.image;

import java.util.Map;

import org.json.JSONObject;

import com.tormelia.storage.dao.ObjTypeLabels;

public class ImageUrls {
	
	/////////////////////////// 用户
	/**
	 * 普通(相册中)照片
	 */
	public static String albumUrlFromPtKey(JSONObject json) {
		// optString gives an empty string when pt_key is absent, and buildImageUri's empty-key
		// check then decides the result.
		return albumUrl(json.optString("pt_key"));
	}

	/**
	 * 普通(相册中)照片
	 */
	public static String albumUrl(String ukey) {
		return ImageUri.buildThumbUri(ImageTypes.mbalbum, ukey, ThumbSize.mbSmall);
	}

	/**
	 * 相册封面
	 */
	public static String[] albumUrlsFromUkey(JSONObject json) {
		return albumUrls(json.optString("ukey"));
	}
	
	/**
	 * 相册封面
	 */
	public static String[] albumUrls(String ukey) {
		// Index 0 is the 125x125 thumbnail and index 1 the 750-wide image; the other pair methods
		// keep this smaller-then-big order.
		return new String[]{
				ImageUri.buildThumbUri(ImageTypes.mbalbum, ukey, ThumbSize.mbSmall),
				ImageUri.buildThumbUri(ImageTypes.mbalbum, ukey, ThumbSize.mbBig)
		};
	}
	
	public static String[] typedCoverUrls(JSONObject json) {
		String ukey = json.optString("ukey");
		// The type folder comes from the JSON itself, so an unknown img_type is built under
		// default/.
		String type = json.optString("img_type");
		return new String[]{
				ImageUri.buildThumbUri(type, ukey, ThumbSize.mbCover),
				ImageUri.buildThumbUri(type, ukey, ThumbSize.mbBig)
		};
	}
	
	/////////////////////////// 推荐
	public static String[] remdUrls(JSONObject json, boolean useMediumSize) {
		String ukey = json.optString("ukey");
		// The medium variant gives a 500-wide first image instead of the 125x125 square.
		if (useMediumSize)
			return new String[]{
					ImageUri.buildThumbUri(ImageTypes.remd, ukey, ThumbSize.mbMedium),
					ImageUri.buildThumbUri(ImageTypes.remd, ukey, ThumbSize.mbBig)
			};
		return new String[]{
				ImageUri.buildThumbUri(ImageTypes.remd, ukey, ThumbSize.mbSmall),
				ImageUri.buildThumbUri(ImageTypes.remd, ukey, ThumbSize.mbBig)
		};
	}
	
	/////////////////////////// 约伴/搭伴
	public static String[] companyUrls(JSONObject json) {
		String ukey = json.optString("ukey");
		return new String[]{
				ImageUri.buildThumbUri(ImageTypes.company, ukey, ThumbSize.mbSmall),
				ImageUri.buildThumbUri(ImageTypes.company, ukey, ThumbSize.mbBig)
		};
	}

	public static String thumbUrl(String type, String ukey) {
		return ImageUri.buildThumbUri(type, ukey, ThumbSize.mbSmall);
	}
	
	/////////////////////////// 点
	public static String[] viewUrls(JSONObject json) {
		String ukey = json.optString("ukey");
		return new String[]{
				ImageUri.buildThumbUri(ImageTypes.view, ukey, ThumbSize.mbBig),
				ImageUri.buildThumbUri(ImageTypes.view, ukey, ThumbSize.mbBig)
		};
	}
	
	/**
	 * 景点原图地址
	 */
	public static String viewUrl(String ukey) {
		return ImageUri.buildThumbUri(ImageTypes.view, ukey, ThumbSize.mbBig);
	}
	
	/**
	 * 推荐或约伴图片地址.
	 */
	public static void putImg(int type, Map<String, Object> target, String ukey) {
		// ObjTypeLabels turns the int into a label; only the remd and company labels produce a
		// URL, and any other label stores an empty string.
		target.put("img", remdOrCompanyThumb(ObjTypeLabels.labelOf(type), ukey));
	}

	public static String remdOrCompanyThumb(String objType, String ukey) {
		String thumb = "";
		if (ImageTypes.remd.equals(objType)) {
			thumb = ImageUri.buildImageUri(ImageTypes.remd, ukey, ThumbSize.mbSmall, null, null);
		} else if (ImageTypes.company.equals(objType)) {
			thumb = ImageUri.buildImageUri(ImageTypes.company, ukey, ThumbSize.mbSmall, null, null);			
		}
		return thumb;
	}
	
	/**
	 * 聊天图片方形
	 */
	public static String chatSquareUrl(String key) {
		// Calls buildImageUri directly with a null default, the same as buildThumbUri would.
		return ImageUri.buildImageUri(ImageTypes.chat, key, ThumbSize.mbSquare, null, null);
	}

	/**
	 * 聊天原图
	 */
	public static String chatBigUrl(String key) {
		return ImageUri.buildImageUri(ImageTypes.chat, key, ThumbSize.mbBig, null, null);
	}
	
	/**
	 * 推荐图片(方形)
	 */
	public static String remdSquareUrl(int objType, String ukey) {
		return ImageUri.buildThumbUri(ImageTypes.remd, ukey, ThumbSize.mbSquare);
	}
}
