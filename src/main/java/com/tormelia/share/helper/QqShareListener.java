/*
 * Receives the outcome of the QQ and Qzone share calls made by QqShareManager. An error shows a
 * toast with the SDK's message, completion logs the response and shows a success toast, and
 * cancellation does nothing.
 */
package com.tormelia.share.helper;

import com.tormelia.common.AppLog;
import com.tormelia.common.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class QqShareListener implements IUiListener {

    final QqShareManager manager;

    QqShareListener(QqShareManager shareManager) {
        manager = shareManager;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(UiError uiError) {
        ToastUtil.showToast(manager.context, "onError: " + uiError.errorMessage);
    }

    @Override
    public void onComplete(Object response) {
        AppLog.debug("QQShareManager", " onComplete:" + response.toString());
        ToastUtil.showToast(manager.context, "分享成功 ");
    }
}
