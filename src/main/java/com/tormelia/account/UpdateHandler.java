/*
 * Runs on the looper thread it was created on and turns the download worker's messages into UI
 * work. Message 1 copies the manager's progress into the bar and the percent text. Message 2
 * closes the progress dialog if one exists and starts installation.
 */
package com.tormelia.account;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {
    final UpdateManager manager;

    UpdateHandler(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                manager.progressBar.setProgress(manager.progress);
                // 渲染百分比以及进度条进度
                manager.progressText.setText(manager.progress + "%");
                break;
            case 2:
                if (manager.progressDialog != null)
                    manager.progressDialog.dismiss();
                manager.installApk();
        }
    }
}
