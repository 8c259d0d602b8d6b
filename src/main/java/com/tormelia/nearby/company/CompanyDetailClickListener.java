/*
 * Opens the detail screen for one row of CompanyListAdapter, or sends a user with no id to login
 * instead; the row's data map travels in the intent extras.
 */
package com.tormelia.nearby.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.storage.User;

import java.util.HashMap;

/**
 * 响应点击打开详情
 */
final class CompanyDetailClickListener implements View.OnClickListener {
    final User user;
    final CompanyListAdapter adapter;
    final int position;

    CompanyDetailClickListener(CompanyListAdapter adapter, User user, int position) {
        this.adapter = adapter;
        this.user = user;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Records the click with the tracing hook before any branching.
        NBSEventTrace.onClickEvent(v);
        // An empty or missing user id counts as not logged in, so the detail screen never opens
        // without one.
        if (TextUtils.isEmpty(user.getUserId())) {
            DialogHelper.redirectToLogin(adapter.context);
        } else {
            Intent intent = new Intent(adapter.context, CompanyDetailActivity.class);
            Bundle bundle = new Bundle();
            // The position is fixed when the listener is created and must still index the same
            // item when clicked; that item must be a HashMap or this cast throws
            // ClassCastException.
            bundle.putSerializable("data", (HashMap) adapter.items.get(position));

            intent.putExtras(bundle);
            adapter.context.startActivity(intent);
        }
    }
}
