/*
 * Forwards a share tap on a list row to the adapter's handler as a message with what 0 and the row
 * position in arg1, the form PopupHandler expects. A logged-out user is sent to login instead.
 */
package com.tormelia.nearby.company;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.AppLog;
import com.tormelia.storage.User;

/**
 * 分享按钮点击事件处理。
 */
final class ShareClickListener implements View.OnClickListener {
    final User user;
    final int position;
    final CompanyListAdapter adapter;

    ShareClickListener(CompanyListAdapter adapter, int position, User user) {
        this.adapter = adapter;
        this.position = position;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        AppLog.debug("CompanyListAdapter", "分享按钮点击事件 position=" + position);
        // The login check comes first; after it, a missing handler means the tap does nothing.
        if (TextUtils.isEmpty(user.getUserId())) {
            // 请先登录
            DialogHelper.redirectToLogin(adapter.context);
            return;
        }

        // 发送分享请求消息
        if (adapter.handler != null) {
            // Message.obtain takes a pooled message bound to the handler, and sendToTarget queues
            // it, so the popup opens after this click returns.
            Message msg = Message.obtain(adapter.handler, 0);
            msg.arg1 = position;
            msg.sendToTarget();
        }
    }
}
