/*
 * Runs the unfollow when the dialog button it is attached to is pressed, passing the user_id
 * string from the activity's userMap.
 */
package com.tormelia.discover.nearuser;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final SpaceNewActivity activity;

    ConfirmDialogListener(SpaceNewActivity space) {
        this.activity = space;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.unfollowUser((String) activity.userMap.get("user_id"));
    }
}
