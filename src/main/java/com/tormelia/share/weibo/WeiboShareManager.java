/*
 * Shares a web link, with optional text and an optional image, to Weibo through its SDK. The
 * constructor creates the SDK object from the app key and calls its c() in init. shareWeibo then
 * picks a send path from the shareType field, and each send method assembles a message from the
 * create helpers and passes it to weiboApi with the context cast to Activity. The shareType
 * parameter only feeds the link built by ShareUrls, while the field of the same name chooses the
 * path.
 */
package com.tormelia.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.share.ShareUrls;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.d;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.l;
import com.sina.weibo.sdk.api.h;
import com.sina.weibo.sdk.api.i;
import com.sina.weibo.sdk.d.m;

/**
 * 分享到微博
 * 
 */
public class WeiboShareManager {

	Context context;

	public WeiboShareManager(Context context) {
		super();
		this.context = context;
		init();
	}

	/** 微博分享接口实例 */
	private d weiboApi = null;

	// 分享方式：1 直接通过微博客户端，2 附带授权信息
	private int shareType = 2;

	private void init() {
		AppLog.debug("SinaShareManager", "shareToWeibo");
		weiboApi = l.a(context,
				"YOUR_WEIBO_APP_KEY");

		weiboApi.c();
	}

	public void shareWeibo(int shareType, String id, String title,
			String description, Bitmap thumb) {
		AppLog.debug("SinaShareManager", "shareWeibo,title=" + title
				+ ",text=" + description);

		// Tests the field, not the parameter; at its initial value 2, control goes straight to the
		// second branch and sendMultiMessage.
		if (this.shareType == 1) {
			if (weiboApi.a()) {
				if (weiboApi.b() >= 10351) {
					sendMultiMessage(shareType, id, title, description, thumb);
				} else {
					sendSingleMessage(shareType, id, title, description, thumb);
				}
			} else {
				// When weiboApi.a() is false, no message is built and only a string-resource toast
				// is shown.
				Toast.makeText(context,
						R.string.weibosdk_demo_not_support_api_hint,
						Toast.LENGTH_SHORT).show();
			}
		} else if (this.shareType == 2) {
			sendMultiMessage(shareType, id, title, description, thumb);
		}

	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。同时分享文本、图片以及网页。
	 */
	private void sendMultiMessage(int shareType, String id, String title,
			String description, Bitmap thumb) {

		AppLog.debug("SinaShareManager", "sendMultiMessage");
		// 1. 初始化微博的分享消息
		i weiboMessage = new i();
		// Text and image are optional, but the webpage object is always attached. Its title is
		// the caller's title, as in the single-message path.
		if (!TextUtils.isEmpty(description)) {
			weiboMessage.a = createTextObject(description);
		}
		if (thumb != null) {
			weiboMessage.b = createImageObject(thumb);
		}

		weiboMessage.c = createWebpageObject(shareType, id, title, description,
				thumb);

		// 2. 初始化从第三方到微博的消息请求
		f request = new f();
		// 用transaction唯一标识一个请求
		request.a = String.valueOf(System.currentTimeMillis());
		request.c = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		if (this.shareType == 1) {
			// The same field as in shareWeibo picks the call, so at 2 the request goes out with an
			// auth object and a WeiboAuthListener that reports back through this manager's
			// context.
			weiboApi.a((Activity) context, request);
		} else if (this.shareType == 2) {

			// Rebuilt on every send from the app key, a redirect address and a comma-separated
			// scope list.
			com.sina.weibo.sdk.a.a_2 authInfo = new com.sina.weibo.sdk.a.a_2(
					context,
					"YOUR_WEIBO_APP_KEY",
					"http://share.example/app/social!callback.action",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

			weiboApi.a((Activity) context, request, authInfo, "",
					new WeiboAuthListener(this));
		}
	}

	/**
	 * 通过微博客户端发送单条消息到微博，唤起微博分享界面。只能是文本、图片或者多媒体中的一种。
	 */
	private void sendSingleMessage(int shareType, String id, String title,
			String description, Bitmap thumb) {
		// 1. 初始化微博的分享消息
		AppLog.debug("SinaShareManager", "sendSingleMessage");

		h weiboMessage = new h();
		if (!TextUtils.isEmpty(description)) {
			weiboMessage.a = createTextObject(description);
		}
		if (thumb != null) {
			weiboMessage.a = createImageObject(thumb);
		}
		weiboMessage.a = createWebpageObject(shareType, id, title,
				description, thumb);

		// 2. 初始化从第三方到微博的消息请求
		// 用transaction唯一标识一个请求
		e request = new e();
		request.a = String.valueOf(System.currentTimeMillis());
		request.c = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboApi.a((Activity) context, request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject createTextObject(String text) {
		TextObject textObject = new TextObject();
		textObject.g = text;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject createImageObject(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.b(bitmap);
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject createWebpageObject(int shareType, String id,
			String title, String description, Bitmap thumb) {
		// The caller's title, description and thumbnail go in as given, with thumb passed through
		// even when null. The link comes from ShareUrls using the caller's shareType and id.
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.c = m.a();
		mediaObject.d = title;
		mediaObject.e = description;
		mediaObject.a(thumb);
		mediaObject.a = ShareUrls.buildShareUrl(shareType, id);
		mediaObject.g = "Webpage 默认文案";
		return mediaObject;
	}
}
