/*
 * Turns incoming message JSON into the field maps the local DAOs store, and sends outgoing chat
 * messages. saveMessage reads "message_class" and picks a builder and DAO: follows, comments and
 * likes are saved, chats are inserted unless sent by the current user, and unfollow, unlike and
 * comment removal delete by sender. Each builder fills its fields, computes a distance from the
 * payload's "loc" to the current user's position, then nests the sender's profile through
 * attachSendUser. A current user must be set before a builder runs on a payload with "loc".
 */
package com.tormelia.api;

import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.request.RdApiRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.User;
import com.tormelia.storage.dao.ChatDao;
import com.tormelia.storage.dao.CommentDao;
import com.tormelia.storage.dao.FansDao;
import com.tormelia.storage.dao.LoveDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MsgRequest extends RdApiRequest {

	public static Map<String, Object> buildCommentValues(JSONObject json) {
		User me = BaseApplication.getCurrentUser();
		// Stays 0 when the payload has no "loc" object, so a missing location is stored as zero
		// distance rather than an absent key.
		double distanceKm = 0;
		
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("user_id", json.optString("sender"));
		values.put("msg_id", json.optString("msg_id"));
		values.put("comment", json.optString("comment"));
		// optLong gives 0 when "time" is missing, so such records are stored with time 0.
		values.put("time", json.optLong("time"));
		JSONObject locObj = json.optJSONObject("loc");
		if (locObj != null) {
			double othLng = locObj.optDouble("lng");
			double othLat = locObj.optDouble("lat");
			distanceKm = GeoUtils.calculateDistance(othLat, othLng, me.getLatitude(), me.getLongitude());
		}
		values.put("distance", distanceKm);
		values.put("obj_type", json.optInt("obj_type"));
		values.put("obj_id", json.optString("obj_id"));
		// The server's "obj_cover" is saved under "obj_key", the same mapping buildObjectValues
		// uses.
		values.put("obj_key", json.optString("obj_cover"));
		values.put("obj_content", json.optString("obj_content"));
		values.put("status", 0);

		attachSendUser(json, values);
		
		return values;
	}

	/**
	 * Builds a like record: the same object fields as a comment, but with no message id or comment
	 * text.
	 */
	public static Map<String, Object> buildObjectValues(JSONObject json) {
		User me = BaseApplication.getCurrentUser();
		double distanceKm = 0;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("user_id", json.optString("sender"));
		values.put("time", json.optLong("time"));
		values.put("obj_type", json.optInt("obj_type"));
		values.put("obj_id", json.optString("obj_id"));
		values.put("obj_key", json.optString("obj_cover"));
		values.put("obj_content", json.optString("obj_content"));
		values.put("status", 0);

		JSONObject locObj = json.optJSONObject("loc");
		if (locObj != null) {
			double othLng = locObj.optDouble("lng");
			double othLat = locObj.optDouble("lat");
			distanceKm = GeoUtils.calculateDistance(othLat, othLng, me.getLatitude(), me.getLongitude());
		}
		values.put("distance", distanceKm);

		attachSendUser(json, values);
		return values;
	}
	
	/**
	 * Builds a follow record, which carries only sender, time, status, distance and the sender
	 * profile.
	 */
	public static Map<String, Object> buildFollowValues(JSONObject json) {
		User me = BaseApplication.getCurrentUser();
		double distanceKm = 0;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("user_id", json.optString("sender"));
		values.put("time", json.optLong("time"));
		values.put("status", 0);
		JSONObject locObj = json.optJSONObject("loc");
		if (locObj != null) {
			double othLng = locObj.optDouble("lng");
			double othLat = locObj.optDouble("lat");
			distanceKm = GeoUtils.calculateDistance(othLat, othLng, me.getLatitude(), me.getLongitude());
		}
		values.put("distance", distanceKm);
		attachSendUser(json, values);
		return values;
	}

	/**
	 * Builds a chat record; chat_type is fixed at 0 here, while ct_type is copied from the
	 * payload.
	 */
	public static Map<String, Object> buildChatValues(JSONObject json) {
		User me = BaseApplication.getCurrentUser();
		double distanceKm = 0;
		Map<String, Object> values = new HashMap<String, Object>();
		
		JSONObject locObj = json.optJSONObject("loc");
		if (locObj != null) {
			double othLng = locObj.optDouble("lng");
			double othLat = locObj.optDouble("lat");
			distanceKm = GeoUtils.calculateDistance(othLat, othLng, me.getLatitude(), me.getLongitude());
		}
		values.put("distance", distanceKm);
		values.put("msg_id", json.optString("msg_id"));
		values.put("user_id", json.optString("sender"));
		values.put("time", json.optLong("time"));
		values.put("ct_type", json.optInt("ct_type"));
		values.put("content", json.optString("content"));
		values.put("chat_type", 0);
		values.put("status", 0);

		attachSendUser(json, values);

		return values;
	}

	/**
	 * Adds a nested "send_user" map only when the payload has a "send_user" object; otherwise
	 * values gets no such key, so readers must allow for it being absent.
	 */
	public static void attachSendUser(JSONObject json, Map<String, Object> values) {
		JSONObject sendUserObj = json.optJSONObject("send_user");
		if (sendUserObj != null) {
			Map<String, Object> sendUserMap = new HashMap<String, Object>();
			sendUserMap.put("user_id", sendUserObj.optString("user_id"));
			sendUserMap.put("user_name", sendUserObj.optString("user_name"));
			sendUserMap.put("sex", sendUserObj.optString("sex"));
			sendUserMap.put("birthdate", sendUserObj.optString("birthdate"));
			sendUserMap.put("voice", sendUserObj.optString("voice"));
			// The avatar URL is derived from the sender object by ImageUrls, while the raw
			// "pt_key" is kept separately as "avatar_key".
			sendUserMap.put("avatar", ImageUrls.albumUrlFromPtKey(sendUserObj));
			sendUserMap.put("avatar_key", sendUserObj.optString("pt_key"));
			// "relation" is read from the outer message, not from the sender object.
			sendUserMap.put("relation", json.optString("relation"));
			values.put("send_user", sendUserMap);
		}
	}

	/**
	 * Posts a chat message: the receiver is the map's "user_id", the timestamp is the device clock
	 * at send time, and the position is the current user's stored latitude and longitude.
	 */
	public static JsonMapRequest sendChatMsg(Map<String, Object> map, JSONCallBack<JSONObject> callBack) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sender", BaseApplication.getCurrentUser().getUserId());
		params.put("receiver", ValueUtil.toTrimmedString(map.get("user_id")));
		params.put("ct_type", ValueUtil.toInteger(map.get("ct_type")));
		params.put("content", ValueUtil.toTrimmedString(map.get("content")));
		params.put("time", System.currentTimeMillis());
		params.put("lat", BaseApplication.getCurrentUser().getLatitude());
		params.put("lng", BaseApplication.getCurrentUser().getLongitude());
		String url = ApiUrls.imChatUrl();
		Map<String, String> param = ApiUrls.buildJsonParams(new JSONObject(params));
		return requestCore(url, param, callBack);
	}
	
	/*
	 * 将消息插入数据库（从后台接收）
	 */
	public static void saveMessage(JSONObject message) {
		BaseApplication application = BaseApplication.getInstance();
		String userId = application.getCurrentUserId();

		AppLog.debug("saveMsg2Db", "----消息监听：保存到数据库");

		// Unknown classes, including 0 when "message_class" is missing, fall to default and are
		// ignored.
		switch (message.optInt("message_class")) {
		case 1: {// 关注消息
			FansDao cDao = new FansDao(userId);
			Map<String, Object> map = buildFollowValues(message);
			cDao.saveFan(map);
			break;
		}
		case 2: {// 评论消息
			CommentDao cDao = new CommentDao(userId);
			Map<String, Object> map = buildCommentValues(message);
			cDao.saveComment(map);
			break;
		}
			
		case 3: {// 喜欢消息
			LoveDao cDao = new LoveDao(userId);
			Map<String, Object> map = buildObjectValues(message);
			cDao.saveLove(map);
			break;
		}
			
		case 4:
		case 5: {
			// Chat messages go through a ChatDao built with null, unlike the other cases, which
			// scope their DAO to the current user id.
			ChatDao dao = new ChatDao(null);
			String sender = message.optString("sender");
			// Messages whose sender equals the current user id are logged and not stored.
			if (sender != null && !userId.equals(sender)) {// 正常的消息，屏蔽广播回自己的消息
				Map<String, Object> map = buildChatValues(message);
				dao.insertMessage(map);
				
				int ct_type = message.optInt("ct_type");
				if(ct_type != 2 && ct_type != 3){
					ValueUtil.toTrimmedString(map.get("content"));
				}
			} else {
				AppLog.warn("saveMsg2Db", "----消息广播服务：远程发给自己的，不处理！\n源消息：" + message);
			}
			break;
		}
		case 6:// 取消关注
			// Removal cases build no record; they delete by the sender id, and for likes and
			// comments also by the object fields in the payload.
			FansDao cDao = new FansDao(userId);
			cDao.deleteByUserId(message.optString("sender"));
			break;
		case 7:// 删除喜欢
			LoveDao lDao = new LoveDao(userId);
			lDao.deleteLove(message.optString("sender"), message.optString("obj_id"));
			break;
		case 8:// 删除评论
			CommentDao commentDao = new CommentDao(userId);
			commentDao.deleteComment(message.optString("sender"), message.optString("comment"),
					message.optString("obj_type"), message.optString("obj_id"));
			break;
		default:
			break;
		}
	}
}
