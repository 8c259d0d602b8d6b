/*
 * Handles a tap on the follow control of one fellow-list row. With an empty current user id, it
 * sends the user to login. For a relation of 1 or less, it asks the activity to follow the row's
 * user, raises the row's relation and saves it through UserDao. For a higher relation, it opens a
 * confirm dialog whose buttons are FollowConfirmDialogListener and FollowCancelDialogListener.
 * Relation and position are captured when the listener is built, so they describe the row as it
 * was bound.
 */
package com.tormelia.discover.nearuser;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.dao.UserDao;

final class FellowFollowClickListener implements View.OnClickListener {

    final FellowListActivity.FellowAdapter holder;
    final int relation;
    final int position;

    FellowFollowClickListener(FellowListActivity.FellowAdapter holder, int relation, int position) {
        this.holder = holder;
        this.relation = relation;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (TextUtils.isEmpty(holder.activity.getCurrentUser().getUserId())) {
            DialogHelper.redirectToLogin(holder.activity.context);
        } else {
            // Relation 1 becomes 3, and 0 (or any lower value) becomes 2.
            if (relation <= 1) {
                holder.activity.addUserFellowList(holder.activity.fellows.get(position).get("user_id").toString());
                int relation;
                if (this.relation == 1) {
                    relation = 3;
                } else {
                    relation = 2;
                }
                // The row map and the local store are changed at once, without waiting for the
                // answer to the follow request.
                holder.activity.fellows.get(position).put("relation", relation);
                new UserDao(holder.activity.app.getCurrentUserId()).updateRelation(ValueUtil.asString((Object) holder.activity.fellows.get(position).get("user_id").toString()), relation);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(holder.activity.context, R.style.Theme_App));

                builder.setMessage("\n确定不再关注TA吗？\n")
                        .setPositiveButton("确定", new FollowConfirmDialogListener(this))
                        .setNegativeButton("取消", new FollowCancelDialogListener(this));
                builder.create().show();
            }
            // Runs in both branches; in the dialog branch nothing has changed yet, so this only
            // redraws the rows as they are.
            holder.activity.adapter.notifyDataSetChanged();
        }

    }
}
