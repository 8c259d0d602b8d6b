/*
 * Makes a stretch of text clickable so that tapping it opens the chat map screen at a stored
 * point, and draws that text grey at a fixed size without the link underline.
 */
package com.tormelia.api;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.message.ChatMapActivity;

import java.util.HashMap;

final class LocationSpan extends ClickableSpan {
    final HashMap map;
    final Context context;
    final String addr;

    LocationSpan(HashMap map, Context context, String addr) {
        this.map = map;
        this.context = context;
        this.addr = addr;
    }

    @Override
    public void onClick(View widget) {
        NBSEventTrace.onClickEvent(widget);
        AppLog.debug("RemdManager", "addClickablePart onClick");
        if (map != null) {
            // Coordinates are read from the shared map at click time, so later changes to its
            // "lat" and "lng" entries take effect, while the address label was fixed at
            // construction.
            Double lat = ValueUtil.toDouble(map.get("lat"));
            Double lng = ValueUtil.toDouble(map.get("lng"));
            ChatMapActivity.start(context, lat, lng, addr);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        ds.setUnderlineText(false);
        ds.setColor(context.getResources().getColor(R.color.tv_light_grey));
        ds.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.tv_content_14));
    }
}
