package com.tormelia.nearby.remd;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.message.ChatMapActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 地点标签的点击事件监听
 *
 */
final class LocationClickListener implements View.OnClickListener {
    final RemdListAdapter adapter;
    final HashMap destLocation;
    final Map item;

    LocationClickListener(RemdListAdapter adapter,HashMap destLocation,Map item) {
        this.adapter = adapter;
        this.destLocation = destLocation;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);

        // Both coordinates and the name are read at click time, not bind time, from the maps
        // captured when the listener was created.
        Double lat = ValueUtil.getDouble(destLocation.get("lat"));
        Double lng = ValueUtil.getDouble(destLocation.get("lng"));
        String destName = ValueUtil.getString(item.get("dest_n"));
        ChatMapActivity.start(adapter.context, lat, lng, destName);
    }
}
