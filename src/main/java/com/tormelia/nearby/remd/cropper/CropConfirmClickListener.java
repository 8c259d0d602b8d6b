/*
 * Confirm button handler for the crop screen; it starts a new thread for each click so saving the
 * cropped image runs off the UI thread.
 */
package com.tormelia.nearby.remd.cropper;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class CropConfirmClickListener implements View.OnClickListener {
    final CropImageActivity activity;

    CropConfirmClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        new Thread(new CropSaveRunnable(this)).start();
    }
}
