/*
 * A clickable span over a location name inside list text. Its color shows whether destLocMap has
 * coordinates for that name. A tap on a name with an entry opens ChatMapActivity at those
 * coordinates; names without an entry draw in the other color and ignore taps.
 */
package com.tormelia.nearby.company;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.message.ChatMapActivity;

import java.util.Map;

final class MapLinkSpan extends ClickableSpan {
    final CompanyListAdapter adapter;
    /**
     * Maps a location name to a nested map whose "lat" and "lng" values are Doubles. It may be
     * null.
     */
    final Map destLocMap;
    final String locName;

    MapLinkSpan(CompanyListAdapter adapter, Map map, String str) {
        super();
        this.adapter = adapter;
        destLocMap = map;
        locName = str;
    }

    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        Log.d("CompanyListAdapter", new StringBuilder().append("addClickablePart destLocMap==").append(destLocMap).toString());
        // This is the same test as in updateDrawState, so only names drawn in the link color react
        // to a tap.
        if(destLocMap != null && destLocMap.containsKey(locName)) {
            final Intent intent = new Intent(adapter.context, ChatMapActivity.class);
            intent.putExtra("snippet", locName);
            // The nested values must be Doubles or the cast throws; a missing key yields a null
            // extra.
            final Double dest_lat = (Double)((Map)destLocMap.get(locName)).get("lat");
            final Double dest_lng = (Double)((Map)destLocMap.get(locName)).get("lng");
            intent.putExtra("lat", dest_lat);
            intent.putExtra("lng", dest_lng);
            adapter.context.startActivity(intent);
        }
    }

    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // The default underline of a ClickableSpan is turned off, so only the color marks the
        // link.
        textPaint.setUnderlineText(false);
        if(destLocMap != null && destLocMap.containsKey(locName))
            textPaint.setColor(Color.parseColor("#437eab"));
        else
            textPaint.setColor(Color.parseColor("#5d5d5d"));
    }
}
