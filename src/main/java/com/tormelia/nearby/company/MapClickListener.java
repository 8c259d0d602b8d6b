/*
 * Opens a map screen at the location stored in one list entry, titled with the entry's trimmed
 * "dest_n" text.
 */
package com.tormelia.nearby.company;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.message.ChatMapActivity;

import java.util.Map;

/**
 * 位置标记项单击事件处理。
 */
final class MapClickListener implements View.OnClickListener {
    final Map item;
    final CompanyListAdapter adapter;

    MapClickListener(CompanyListAdapter adapter, Map item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);

        // An entry without a "locationMap" is ignored and the tap does nothing.
        Map locationInfo = (Map) item.get("locationMap");
        if (locationInfo == null)
            return;
        double lat = ValueUtil.toDouble(locationInfo.get("lat"));
        double lng = ValueUtil.toDouble(locationInfo.get("lng"));
        ChatMapActivity.open(adapter.context, lat, lng, ValueUtil.toTrimmedString(item.get("dest_n")));
    }
}
