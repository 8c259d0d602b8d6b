/*
 * Opens the photo picker from the photo edit screen when the attached button is clicked, after
 * first reporting the click to the tracing agent.
 */
package com.tormelia.my;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;

/**
 * 选择照片 按钮点击
 */
final class ChoosePhotosClickListener implements View.OnClickListener {

    final PhotoFullEditActivity activity;

    ChoosePhotosClickListener(PhotoFullEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        ChoosePhotosActivity.createIntent(activity);

    }

}
