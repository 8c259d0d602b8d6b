/*
 * Stand-in for the Tencent QQ open SDK (not served by any registry): sharing a link with pictures to
 * Qzone. The request goes to QQ (see Tencent), which answers the listener.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class QzoneShare {
	public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

	private final QQToken token;

	public QzoneShare(Context context, QQToken token) {
		this.token = token;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		params.putString("appid", token.getAppId());
		Tencent.hand("Qzone share", activity, params, new JSONObject(), listener);
	}
}
