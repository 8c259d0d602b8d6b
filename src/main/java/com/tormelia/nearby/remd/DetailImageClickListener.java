/*
 * Opens the image browser on the detail screen's full-size and thumbnail URL lists when an image
 * is tapped.
 */
package com.tormelia.nearby.remd;

import android.app.Activity;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.List;

final class DetailImageClickListener implements View.OnClickListener {
    final RemdDetailActivity activity;
    final List imageUrls;
    final List thumbUrls;

    DetailImageClickListener(RemdDetailActivity activity, List imageUrls, List thumbUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.thumbUrls = thumbUrls;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Both lists must be ArrayList instances and the activity's context must be an Activity,
        // or the casts throw ClassCastException.
        ImageBrowserActivity.open((Activity) activity.context, (ArrayList) imageUrls, (ArrayList) thumbUrls);
    }
}
