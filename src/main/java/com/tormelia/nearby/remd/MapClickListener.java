/*
 * Opens the map screen at the coordinates stored for this recommendation, labelled with its
 * destination name.
 */
package com.tormelia.nearby.remd;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.message.ChatMapActivity;

import java.util.HashMap;

final class MapClickListener implements View.OnClickListener {
    final RemdDetailActivity activity;
    final HashMap locationData;

    MapClickListener(RemdDetailActivity remdDetailActivity, HashMap data) {
        this.activity = remdDetailActivity;
        this.locationData = data;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        Double lat = ValueUtil.toDouble(locationData.get("lat"));
        Double lng = ValueUtil.toDouble(locationData.get("lng"));
        // The coordinates come from the map given at construction, while the label is read from
        // remdData at click time, so the label reflects later changes.
        ChatMapActivity.open(activity.context, lat, lng, ValueUtil.toTrimmedString(activity.remdData.get("dest_n")));
    }
}
