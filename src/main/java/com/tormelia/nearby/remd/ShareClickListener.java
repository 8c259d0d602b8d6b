/*
 * Forwards a share tap to the adapter's handler as a message with what 0 and the item position in
 * arg1, leaving the share choice to whoever owns that handler. A user without an id is sent to
 * login instead.
 */
package com.tormelia.nearby.remd;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.storage.User;

final class ShareClickListener implements View.OnClickListener {
    final int position;
    final User user;
    final RemdListAdapter adapter;

    ShareClickListener(RemdListAdapter adapter, int position, User user) {
        this.adapter = adapter;
        this.position = position;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        AppLog.debug("RemdListAdapter", "分享按钮点击事件 position=" + this.position);
        if(TextUtils.isEmpty(this.user.getUserId())) {
            DialogHelper.redirectToLogin(adapter.context);
        } else {
            // With no handler set, the tap is ignored.
            if(this.adapter.handler != null) {
                // Message.obtain takes a pooled message, and sendToTarget posts it to the
                // handler's thread.
                Message msg = Message.obtain(this.adapter.handler, 0);
                msg.arg1 = this.position;
                msg.sendToTarget();
            }

        }
    }
}
