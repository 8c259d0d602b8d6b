/*
 * Turns a plain tap into a long press on another view, so the tap opens that view's long-press
 * menu. A user without an id is sent to login first.
 */
package com.tormelia.nearby.company;

import android.text.TextUtils;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.storage.User;

/**
 * 长按事件处理。
 */
final class LongClickListener implements View.OnClickListener {
    final User user;
    final View targetView; // 包含长按的弹出选项菜单的View。
    final CompanyListAdapter adapter;

    LongClickListener(CompanyListAdapter adapter, User user, View targetView) {
        this.adapter = adapter;
        this.user = user;
        this.targetView = targetView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (TextUtils.isEmpty(user.getUserId())) {
            // 请先登录
            DialogHelper.redirectToLogin(adapter.context);
            return;
        }
        // performLongClick runs targetView's own long-click listener, so the menu shown depends on
        // how that view was set up.
        targetView.performLongClick(); // 显示长按菜单
    }
}
