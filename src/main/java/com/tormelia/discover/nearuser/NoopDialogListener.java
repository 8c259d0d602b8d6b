/*
 * Dialog button listener that does nothing, for a button that needs a listener but no action.
 */
package com.tormelia.discover.nearuser;

import android.content.DialogInterface;

final class NoopDialogListener implements DialogInterface.OnClickListener {
    final SpaceNewActivity activity;

    NoopDialogListener(SpaceNewActivity space) {
        this.activity = space;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
