/*
 * Cancel button of the unfollow confirmation dialog; it does nothing, so the row and its relation
 * stay as they were.
 */
package com.tormelia.discover.nearuser;

import android.content.DialogInterface;

final class FollowCancelDialogListener implements DialogInterface.OnClickListener {

    final FellowFollowClickListener parent;

    FollowCancelDialogListener(FellowFollowClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
