/*
 * Cancel button handler for the crop screen; it closes the activity without saving anything, after
 * passing the click to NBSEventTrace.
 */
package com.tormelia.nearby.remd.cropper;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class CropCancelClickListener implements View.OnClickListener {
    final CropImageActivity activity;

    CropCancelClickListener(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        activity.finish();
    }
}
