/*
 * Handles the download button of the update prompt: it closes the prompt, then asks the manager to
 * open the progress dialog, which starts the download thread.
 */
package com.tormelia.account;

import android.content.DialogInterface;

final class ConfirmDownloadListener implements DialogInterface.OnClickListener {
    final UpdateManager manager;

    ConfirmDownloadListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.showProgressDialog();
    }
}
