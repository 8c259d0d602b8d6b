/*
 * Opens ChatMapActivity for a location message. It passes the point as the double extras lng and
 * lat, and the text under snippet.
 */
package com.tormelia.message;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class MapClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final double longitude;
    final double latitude;
    final String snippet;

    /**
     * Longitude comes before latitude. ChatMessageAdapter passes (lng, lat), so changing the order
     * on only one side would misplace the point.
     */
    MapClickListener(ChatMessageAdapter adapter, double longitude, double latitude, String snippet) {
        this.adapter = adapter;
        this.longitude = longitude;
        this.latitude = latitude;
        this.snippet = snippet;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        Intent intent = new Intent(this.adapter.context, ChatMapActivity.class);
        intent.putExtra("lng", this.longitude);
        intent.putExtra("lat", this.latitude);
        intent.putExtra("snippet", this.snippet);
        this.adapter.context.startActivity(intent);
    }
}
