/*
 * Handles the Cancel button of the download progress dialog: it closes the dialog and sets the
 * manager's cancelled flag, which the download loop checks after each written chunk.
 */
package com.tormelia.account;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
    final UpdateManager manager;

    CancelDownloadListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.cancelled = true;
    }
}
