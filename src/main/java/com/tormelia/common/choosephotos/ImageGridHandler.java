/*
 * For message code 0 it shows a toast with ImageGridActivity's maxCount as the limit; other codes
 * are ignored.
 */
package com.tormelia.common.choosephotos;

import android.os.Handler;
import android.os.Message;

import com.tormelia.common.util.ToastUtil;

final class ImageGridHandler extends Handler {
	final ImageGridActivity activity;

	ImageGridHandler(ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			ToastUtil.showToast(activity, "最多选择"
					+ activity.maxCount + "张图片");
			break;
		}
	}
}
