/*
 * Created on the activity's thread and bound to its looper. For message code 0, sent by the grid
 * when the cap is reached, it shows a toast naming the activity's maxCount.
 */
package com.tormelia.common.choosephotos;

import android.os.Handler;
import android.os.Message;

import com.tormelia.common.util.ToastUtil;

final class ChoosePhotosHandler extends Handler {
	final ChoosePhotosActivity activity;

	ChoosePhotosHandler(ChoosePhotosActivity activity) {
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
