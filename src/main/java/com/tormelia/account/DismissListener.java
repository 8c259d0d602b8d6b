/*
 * Handles the update prompt's cancel button by only closing the dialog; the held manager is not
 * touched, so no download starts.
 */
package com.tormelia.account;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    final UpdateManager manager;

    DismissListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
