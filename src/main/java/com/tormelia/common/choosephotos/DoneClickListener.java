/*
 * Click handler that deletes the photo at the activity's currentPosition. If the list is then
 * empty, it clears SelectionManager and closes the activity; otherwise it rebuilds the pager from
 * the shortened list.
 */
package com.tormelia.common.choosephotos;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class DoneClickListener implements View.OnClickListener {
    final PhotoActivity activity;

    DoneClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View event) {
        NBSEventTrace.onClickEvent(event);
        activity.removePhoto(activity.currentPosition);
        if (activity.photos.size() == 0) {
            SelectionManager.clear();
            activity.finish();
        } else {
            activity.pager.removeAllViews();
            activity.adapter.setPhotos(activity.photos);
            activity.adapter.notifyDataSetChanged();
        }

    }
}
