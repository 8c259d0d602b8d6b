/*
 * Clickable span for one destination name in a CompanyDetailActivity text. A tap opens
 * ChatMapActivity at that name's coordinates taken from destLocMap, and the name is drawn in gray
 * with an underline only when coordinates exist.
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

final class DestinationLinkSpan extends ClickableSpan {
    
    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;
    
    /**
     * 覆盖名称 destLocMap
     * 覆盖描述 地点名称 - 经纬度坐标
     */
    final Map destLocMap;
    
    /**
     * 覆盖名称 destName
     * 覆盖描述 地点名称
     */
    final String destName;

    @Override
    public void onClick(View widget) {
        NBSEventTrace.onClickEvent(widget);
        Log.d("CompanyDetailActivity", "addClickablePart destLocMap==" + destLocMap);
        // 点击的事件
        if (destLocMap != null && destLocMap.containsKey(destName)) {
            Intent intent = new Intent(activity.context, ChatMapActivity.class);
            intent.putExtra("snippet", destName);
            Double lat = (Double) ((Map) destLocMap.get(destName)).get("lat");
            Double lng = (Double) ((Map) destLocMap.get(destName)).get("lng");
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            activity.context.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // 需要重置一下
        ds.setColor(Color.parseColor("#5d5d5d"));
        if (destLocMap != null && destLocMap.containsKey(destName)) {
            ds.setUnderlineText(true);
        } else {
            ds.setUnderlineText(false);
        }
    }

    DestinationLinkSpan(CompanyDetailActivity activity, Map destLocMap, String destName) {
        super();
        this.activity = activity;
        this.destLocMap = destLocMap;
        this.destName = destName;
    }
    
}
