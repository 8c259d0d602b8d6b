/*
 * Handles the server reply to removing one collected item. On success it drops the selected entry
 * from the activity's list, rebuilds and refreshes the adapter, and lowers the count shown in the
 * header. A false or missing status, or a request error, only shows a retry toast.
 */
package com.tormelia.my;

import android.util.Log;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class CollectRemdCallback implements JSONCallBack {
    final CollectActivity activity;

    CollectRemdCallback(CollectActivity collectactivity) {
        activity = collectactivity;
    }

    @Override
    public void response(Object obj)
    {
        handleRemdResponse((JSONObject)obj);
    }

    public void handleRemdResponse(JSONObject jsonobject)
    {
        AppLog.info("CollectActivity", (new StringBuilder("----sendRemd的response结果:")).append(jsonobject).toString());
        // The default of false makes a missing status count as failure.
        if(jsonobject.optBoolean("status", false))
        {
            AppLog.info("CollectActivity", (new StringBuilder("----s 结果:position=")).append(activity.selectedPosition).append(",data=").append(activity.items).toString());
            // selectedPosition is one greater than the list index, so a selection of 3 removes
            // items[2].
            activity.items.remove(activity.selectedPosition - 1);
            // initAdapters runs before notifyDataSetChanged, so the refresh sees the shortened
            // list.
            activity.adapter.initAdapters();
            activity.adapter.notifyDataSetChanged();
            CollectActivity collectactivity = activity;
            // total is a boxed Integer rebuilt one lower; for example, 12 becomes 11 and the
            // header shows 11 in parentheses.
            collectactivity.total = Integer.valueOf(collectactivity.total.intValue() - 1);
            activity.header.showRightText((new StringBuilder("我的收藏(")).append(collectactivity.total).append(")").toString(), "");
            return;
        } else
        {
            ToastUtil.showToast(activity.context, "网络不给力, 请稍后再试~");
            return;
        }
    }

    @Override
    public void error(Exception exception)
    {
        Log.e("CollectActivity", String.valueOf(exception.getMessage()));
        ToastUtil.showToast(activity.context, "网络不给力,请稍后再试~");
    }
}
