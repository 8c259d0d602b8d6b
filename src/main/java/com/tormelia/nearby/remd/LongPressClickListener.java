/*
 * Turns a click on an item's dropdown control into a long press of ltDropdown, so the same menu
 * opens as on a real long press. A user with no id is sent to login instead.
 */
package com.tormelia.nearby.remd;

import android.text.TextUtils;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.storage.User;

final class LongPressClickListener implements View.OnClickListener {
    final RemdListAdapter adapter;
    final User user;
    final View ltDropdown;

    LongPressClickListener(RemdListAdapter adapter, User user, View ltDropdown) {
        this.adapter = adapter;
        this.user = user;
        this.ltDropdown = ltDropdown;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if(TextUtils.isEmpty(this.user.getUserId())) {
            DialogHelper.redirectToLogin(adapter.context);
        } else {
            // performLongClick calls whatever long-click listener ltDropdown has, synchronously.
            this.ltDropdown.performLongClick();
            AppLog.debug("RemdListAdapter", "ltDropdown " + this.adapter.activity);
        }

    }
}
