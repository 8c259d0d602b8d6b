/*
 * When clicked, opens ChatMapActivity at the post's location, using lat and lng from the
 * locationMap in activity.data and dest_n as the snippet.
 */
package com.tormelia.nearby.company;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.message.ChatMapActivity;

import java.util.Map;

final class LocationClickListener implements android.view.View.OnClickListener {
    
    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;
    
    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);

        Map locationMap = (Map) activity.data.get("locationMap");
        // Without a locationMap the click does nothing and no message is shown.
        if (locationMap != null) {
            String snippet = ValueUtil.toTrimmedString(activity.data.get("dest_n"));
            ChatMapActivity.start(activity.context, ValueUtil.toDouble(locationMap.get("lat")), ValueUtil
                    .toDouble(locationMap.get("lng")), snippet);
        }
    
    }

    LocationClickListener(CompanyDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
}
