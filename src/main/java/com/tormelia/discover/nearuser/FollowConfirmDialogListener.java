/*
 * Confirm button of the unfollow dialog opened by FellowFollowClickListener. It asks the activity
 * to unfollow the row's user, then lowers the row's relation and saves it through UserDao for the
 * current user.
 */
package com.tormelia.discover.nearuser;

import android.content.DialogInterface;

import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.dao.UserDao;

final class FollowConfirmDialogListener implements DialogInterface.OnClickListener {

    final FellowFollowClickListener parent;

    FollowConfirmDialogListener(FellowFollowClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.holder.activity.cancelUserFellowList(parent.holder.activity.fellows.get(parent.position).get("user_id").toString());
        int relation;
        // Relation 3 becomes 1, and any other value becomes 0.
        if (parent.relation == 3) {
            relation = 1;
        } else {
            relation = 0;
        }
        // Changed locally right away, without waiting for the reply to the unfollow request.
        parent.holder.activity.fellows.get(parent.position).put("relation", relation);
        new UserDao(parent.holder.activity.app.getCurrentUserId()).updateRelation(ValueUtil.asString((Object) parent.holder.activity.fellows.get(parent.position).get("user_id").toString()), relation);
    }

}
