/*
 * Builds request parameters and endpoint URLs for the app's HTTP API. Parameter maps start from
 * createCommonParams, which adds the current user id and the saved token read through PrefsUtil.
 * buildJsonParams then adds a serialised JSON body under the key "json". Most URL methods join a
 * base from ServerUrls with a fixed path: apiBaseUrl for most endpoints and imageBaseUrl for the
 * mobile-img ones. The static field is read at call time, so reassigning a base changes every
 * later URL. A few methods instead return fixed absolute addresses for the app host, the AMap
 * static map and WeChat OAuth.
 */
package com.tormelia.common.util;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.AppLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Inherits apiBaseUrl and imageBaseUrl from ServerUrls so the methods can use them unqualified;
 * every member is static.
 */
public class ApiUrls extends ServerUrls {

	/**
	 * Returns the common uid/token map, plus the JSON text under "json" when json is non-null; a
	 * null json yields only the common parameters.
	 */
	public static Map buildJsonParams(JSONObject json) {
		Map params = createCommonParams();
		if (json != null) {
			// json is non-null and declared as JSONObject here, so the
			// NBSJSONObjectInstrumentation.toString branch is the one that runs.
			params.put("json",
					!(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation
							.toString(json));
		}
		return params;
	}

	public static Map createCommonParams() {
		// A fresh raw HashMap is made for each call, so callers can add request-specific entries
		// without affecting other requests.
		Map hashMap = new HashMap();
		addCommonParams(hashMap);
		return hashMap;
	}

	/**
	 * Fills params in place; if the caller already put a "uid" entry, nothing at all is added, not
	 * even the token.
	 */
	public static void addCommonParams(Map params) {
		if (!params.containsKey("uid")) {
			// An empty user id is left out rather than sent as an empty value.
			String id = BaseApplication.getCurrentUser().getUserId();
			if (!TextUtils.isEmpty(id)) {
				params.put("uid", id);
			}

			// getString2 trims the stored value and turns a blank one (including the "" default)
			// into null, so the check below must treat null as empty, which TextUtils.isEmpty
			// does.
			String token = PrefsUtil.getString2(
					BaseApplication.getInstance(), "token", "");
			if (!TextUtils.isEmpty(token)) {
				params.put("token", token);
			} else {
				// A missing token is only logged; the map is still used, just without a token
				// entry.
				AppLog.debug("URLUtil", "请求token为空");
			}
		}
	}


	/**
	 * Account actions use the "account!<action>.json" form; the address is built from whatever
	 * apiBaseUrl holds at the moment of the call.
	 */
	public static String loginUrl() {
		return apiBaseUrl + "account!login.json";
	}

	public static String updateLocTimeUrl() {
		return apiBaseUrl + "account!updateLocTime.json";
	}

	/**
	 * Ids are concatenated into the path without encoding, and a null id becomes the literal
	 * segment "null": saveClientIdUrl(null) ends in "push/null/saveClientId.json".
	 */
	public static String saveClientIdUrl(String tsnid) {
		return apiBaseUrl + "push/" + tsnid + "/saveClientId.json";
	}


	/**
	 * Paths with "!" name an action and take no id; per-item paths put the id in its own segment,
	 * e.g. nearbyRemdInfoUrl("42") gives apiBaseUrl + "nearby/remd/42/info.json".
	 */
	public static String nearbyRemdListUrl() {
		return apiBaseUrl + "nearby/remd!list.json";
	}

	public static String nearbyRemdInfoUrl(String remdid) {
		return apiBaseUrl + "nearby/remd/" + remdid + "/info.json";
	}

	public static String nearbyRemdLovesUrl(String remdid) {
		return apiBaseUrl + "nearby/remd/" + remdid + "/loves.json";
	}

	public static String nearbyRemdCommsUrl(String remdid) {
		return apiBaseUrl + "nearby/remd/" + remdid + "/comms.json";
	}

	public static String nearbyRemdUrl() {
		return apiBaseUrl + "nearby/remd.json";
	}

	public static String nearbyRemdDeleteUrl(String remdId) {
		return apiBaseUrl + "nearby/remd/" + remdId + "/delete.json";
	}

	public static String nearbyRemdAddCommUrl(String remdid) {
		return apiBaseUrl + "nearby/remd/" + remdid + "/addComm.json";
	}

	public static String nearbyRemdDeleteCommUrl(String remdid) {
		return apiBaseUrl + "nearby/remd/" + remdid + "/deleteComm.json";
	}

	public static String nearbyRemdAddLoveUrl(String remdid) {
		return apiBaseUrl + "nearby/remd/" + remdid + "/addLove.json";
	}

	public static String nearbyRemdCancelLoveUrl(String remdid) {
		return apiBaseUrl + "nearby/remd/" + remdid + "/cancelLove.json";
	}

	public static String nearbyRemdAddCommLoveUrl(String remdid) {
		return apiBaseUrl + "nearby/remd/" + remdid + "/addCommLove.json";
	}

	public static String nearbyRemdUpdateVisitUrl() {
		return apiBaseUrl + "nearby/remd!updateVisit.json";
	}


	public static String nearbyCompanyListUrl() {
		return apiBaseUrl + "nearby/company!list.json";
	}

	public static String nearbyCompanyInfoUrl(String companyId) {
		return apiBaseUrl + "nearby/company/" + companyId + "/info.json";
	}

	public static String nearbyCompanyLovesUrl(String companyId) {
		return apiBaseUrl + "nearby/company/" + companyId + "/loves.json";
	}

	public static String nearbyCompanyCommsUrl(String compId) {
		return apiBaseUrl + "nearby/company/" + compId + "/comms.json";
	}

	/**
	 * The dest endpoints use a doubled "dest/dest/" prefix, unlike the single "nearby/company/"
	 * prefix of the company endpoints around them.
	 */
	public static String destCommsUrl(String destId) {
		return apiBaseUrl + "dest/dest/" + destId + "/comms.json";
	}

	public static String nearbyCompanyUrl() {
		return apiBaseUrl + "nearby/company.json";
	}

	public static String nearbyCompanyDeleteUrl(String companyId) {
		return apiBaseUrl + "nearby/company/" + companyId + "/delete.json";
	}

	public static String nearbyCompanyAddCommUrl(String companyId) {
		return apiBaseUrl + "nearby/company/" + companyId + "/addComm.json";
	}

	public static String destAddCommUrl(String destId) {
		return apiBaseUrl + "dest/dest/" + destId + "/addComm.json";
	}

	public static String destDeleteCommUrl(String compId) {
		return apiBaseUrl + "dest/dest/" + compId + "/deleteComm.json";
	}

	public static String nearbyCompanyDeleteCommUrl(String companyId) {
		return apiBaseUrl + "nearby/company/" + companyId + "/deleteComm.json";
	}

	public static String nearbyCompanyAddLoveUrl(String companyId) {
		return apiBaseUrl + "nearby/company/" + companyId + "/addLove.json";
	}

	public static String nearbyCompanyCancelLoveUrl(String companyId) {
		return apiBaseUrl + "nearby/company/" + companyId + "/cancelLove.json";
	}

	public static String nearbyCompanyAddCommLoveUrl(String companyId) {
		return apiBaseUrl + "nearby/company/" + companyId + "/addCommLove.json";
	}

	public static String destAddCommLoveUrl(String commId) {
		return apiBaseUrl + "dest/dest/" + commId + "/addCommLove.json";
	}

	public static String nearbyCompanyUpdateVisitUrl() {
		return apiBaseUrl + "nearby/company!updateVisit.json";
	}

	public static String destInfoUrl(String destId) {
		return apiBaseUrl + "dest/dest/" + destId + "/info.json";
	}

	public static String destListUrl() {
		return apiBaseUrl + "dest/dest!list.json";
	}

	public static String destSearchUrl() {
		return apiBaseUrl + "dest/dest!search.json";
	}

	public static String destNearViewsUrl() {
		return apiBaseUrl + "dest/dest!nearViews.json";
	}

	/**
	 * This one puts a user id in the path, while circleFellowListUrl below uses the action form
	 * with no id.
	 */
	public static String circleRecentListUrl(String uid) {
		return apiBaseUrl + "discover/circle/" + uid + "/recentList.json";
	}

	public static String circleFellowListUrl() {
		return apiBaseUrl + "discover/circle!fellowList.json";
	}

	public static String nearUserUrl() {
		return apiBaseUrl + "discover/near-user.json";
	}


	/**
	 * User endpoints follow the same split: "user/<id>/<action>.json" for one user and
	 * "user!<action>.json" for actions without an id.
	 */
	public static String userInfoUrl(String fllowId) {
		return apiBaseUrl + "user/" + fllowId + "/info.json";
	}

	public static String userMoreUrl(String id) {
		return apiBaseUrl + "user/" + id + "/more.json";
	}

	public static String userAlbumUrl(String id) {
		return apiBaseUrl + "user/" + id + "/album.json";
	}

	public static String userFellowsUrl(String id) {
		return apiBaseUrl + "user/" + id + "/fellows.json";
	}

	public static String userFansUrl(String id) {
		return apiBaseUrl + "user/" + id + "/fans.json";
	}

	public static String userCollectsUrl() {
		return apiBaseUrl + "user!collects.json";
	}

	public static String userLoveMoreUrl(String votelUserId) {
		return apiBaseUrl + "user/" + votelUserId + "/loveMore.json";
	}

	public static String userFellowLovesUrl(String uId) {
		return apiBaseUrl + "user/" + uId + "/fellowLoves.json";
	}

	public static String userSearchUrl() {
		return apiBaseUrl + "user!search.json";
	}

	public static String userUpdateUrl(String fllowId) {
		return apiBaseUrl + "user/" + fllowId + "/update.json";
	}

	public static String userAddFellowUrl(String fllowId) {
		return apiBaseUrl + "user/" + fllowId + "/addFellow.json";
	}

	public static String userCancelFellowUrl(String fllowId) {
		return apiBaseUrl + "user/" + fllowId + "/cancelFellow.json";
	}

	public static String userAddCollectUrl(String collId) {
		return apiBaseUrl + "user/" + collId + "/addCollect.json";
	}

	public static String userCancelCollectUrl(String collId) {
		return apiBaseUrl + "user/" + collId + "/cancelCollect.json";
	}

	public static String imChatUrl() {
		return apiBaseUrl + "im-chat.json";
	}

	public static String areaCitiesUrl() {
		return apiBaseUrl + "area!cities.json";
	}

	public static String areaGroupCitiesUrl() {
		return apiBaseUrl + "area!groupCities.json";
	}

	public static String areaSearchUrl() {
		return apiBaseUrl + "area!search.json";
	}


	/**
	 * The image endpoints are built on imageBaseUrl rather than apiBaseUrl, so the two bases can
	 * point at different hosts.
	 */
	public static String imgTokenUrl() {
		return imageBaseUrl + "mobile-img!getImgToken.json";
	}

	public static String imgNextUptUrl() {
		return imageBaseUrl + "mobile-img!nextUpt.json";
	}

	public static String imgIdUrl() {
		return imageBaseUrl + "mobile-img!getImgId.json";
	}

	public static String imgIdsUrl() {
		return imageBaseUrl + "mobile-img!getImgIds.json";
	}

	public static String imgUploadUrl() {
		return imageBaseUrl + "mobile-img!upImg.json";
	}

	public static String imgUploadDoneUrl() {
		return imageBaseUrl + "mobile-img!upImgDone.json";
	}


	/**
	 * This is a fixed absolute address, so changing apiBaseUrl does not move the APK download or
	 * the version check.
	 */
	public static String apkDownloadUrl() {
		return "http://app.sampleapp.example/app/apk!download.action?apk=sampleapp";
	}

	public static String apkVersionUrl() {
		return "http://app.sampleapp.example/app/apk!version.action";
	}

	/**
	 * The location parameter is written longitude first, then latitude. For example, lat 30.5 and
	 * lon 114.3 give location=114.3,30.5, with the same pair used for the marker, at zoom 17 and
	 * size 680*400.
	 */
	public static String staticMapUrl(double lat, double lon) {
		return "http://restapi.amap.com/v3/staticmap?location=" + lon + "," + lat + "&zoom=17&size=680*400&markers=mid,,A:"
				+ lon + "," + lat + "&key=YOUR_AMAP_KEY";
	}

	public static String userObjCommsUrl() {
		return apiBaseUrl + "user!objComms.json";
	}

	public static String userBlackUrl(String uid) {
		return apiBaseUrl + "user/" + uid + "/black.json";
	}

	public static String userCancelBlackUrl(String uid) {
		return apiBaseUrl + "user/" + uid + "/cancelBlack.json";
	}

	public static String userSettingNoChatUrl() {
		return apiBaseUrl + "user!settingNoChat.json";
	}

	public static String userAddNoChatUrl(String uid) {
		return apiBaseUrl + "user/" + uid + "/addNoChat.json";
	}

	public static String userCancelNoChatUrl(String uid) {
		return apiBaseUrl + "user/" + uid + "/cancelNoChat.json";
	}

	public static String registUrl() {
		return apiBaseUrl + "account!regist.json";
	}

	public static String resetPwdUrl() {
		return apiBaseUrl + "account!resetPwd.json";
	}

	public static String updatePwdUrl() {
		return apiBaseUrl + "account!updatePwd.json";
	}

	/**
	 * This is a fixed absolute address on the app host, not derived from apiBaseUrl.
	 */
	public static String socialCallbackUrl(){
		return "http://app.sampleapp.example/app/social!callback.action";
	}
	
	/**
	 * Builds the WeChat OAuth access-token request, with code appended unencoded and grant_type
	 * fixed to authorization_code.
	 */
	public static String weixinAccessTokenUrl(String code){
		return "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&" +
				"code=" + code + "&grant_type=authorization_code";
	}
	
	public static String reportUrl() {
		return apiBaseUrl + "report.json";
	}

	public static String suggestUrl() {
		return apiBaseUrl + "suggest.json";
	}

	public static String nearbyRemdAddDenyUrl(String remdid) {
		return apiBaseUrl + "nearby/remd/" + remdid + "/addDeny.json";
	}

	public static String nearbyRemdCancelDenyUrl(String remdid) {
		return apiBaseUrl + "nearby/remd/" + remdid + "/cancelDeny.json";
	}

	public static String nearbyCompanyAddDenyUrl(String commpid) {
		return apiBaseUrl + "nearby/company/" + commpid + "/addDeny.json";
	}

	public static String crashUrl() {
		return apiBaseUrl + "crash!crash.json";
	}

	/**
	 * Shares the "im-chat" path with imChatUrl, adding the pullMsg action.
	 */
	public static String pullMsgUrl() {
		return apiBaseUrl + "im-chat!pullMsg.json";
	}
}
