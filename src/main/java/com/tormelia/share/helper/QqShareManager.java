/*
 * Shares a web link to QQ or Qzone through the Tencent SDK and can start a QQ login. The
 * constructor stores the context and runs init, which creates the Tencent instance and both share
 * helpers. The share methods build a Bundle whose target URL comes from ShareUrls and pass it to
 * those helpers along with the shared QqShareListener. Each SDK call casts the context to
 * Activity, so it must be one.
 */
package com.tormelia.share.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.tormelia.share.ShareUrls;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享到qq
 */
public class QqShareManager {


	private Tencent tencent;
	/**
	 * Static, so the app id is assigned once and kept for every later instance.
	 */
	private static String appId;

	Context context;

	private QQShare qqShare;
	private QzoneShare qzoneShare;

	public QqShareManager(Context context) {
		super();
		this.context = context;
		init();
	}

	public void init() {
		if (appId == null) {
			appId = "YOUR_QQ_APP_ID";

		}

		// Runs only while a helper is missing; after the constructor both exist, so a later init
		// call changes nothing.
		if (appId != null && (qqShare == null || qzoneShare == null)) {
			tencent = Tencent.createInstance(appId, context);
			qqShare = new QQShare(context, tencent.getQQToken());
			qzoneShare = new QzoneShare(context, tencent.getQQToken());
		}

	}

	public void shareToQzoneWithImages(int shareType, String id,
									   String title, String description, ArrayList<String> images) {

		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
				QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, description);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL,
				ShareUrls.buildShareUrl(shareType, id));
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);

		shareToQzone(params);

	}

	public void shareToQq(int shareType, String id,
						  String title, String description, String thumb) {

		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
				ShareUrls.buildShareUrl(shareType, id));
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, thumb);

		// If qqShare was never built, nothing is sent and no listener callback fires.
		if (qqShare != null)
			qqShare.shareToQQ((Activity) context, params, listener);
	}

	private void shareToQzone(Bundle params) {
		if (qzoneShare != null)
			qzoneShare.shareToQzone((Activity) context, params, listener);
	}

	public void login(IUiListener listener) {
		Log.d("QQShareManager", "login");
		// Both branches end in a login with scope "all"; a valid session is logged out first, so
		// each call prompts again.
		if (!tencent.isSessionValid()) {
			tencent.login((Activity) context, "all", listener);

			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
					+ SystemClock.elapsedRealtime());
		} else {
			tencent.logout(context);

			tencent.login((Activity) context, "all", listener);

			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"
					+ SystemClock.elapsedRealtime());
		}
	}

	/**
	 * Field initializers run before the constructor body, so listener is already set when init or
	 * any share call uses it.
	 */
	IUiListener listener = new QqShareListener(this);

}
