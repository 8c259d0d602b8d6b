/*
 * JSON callback for a report submitted from ReportActivity. A true "status" shows a thank-you
 * toast and finishes the activity. A false or missing status, or a request error, shows a network
 * toast and leaves the screen open.
 */
package com.tormelia.message;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class ReportCallback
    implements JSONCallBack
{

    ReportCallback(ReportActivity reportactivity)
    {
        activity = reportactivity;
    }

    public void response(Object obj)
    {
        handleResponse((JSONObject)obj);
    }

    public void handleResponse(JSONObject jsonobject)
    {
        // The explicit false default makes a reply without "status" count as a failure.
        if (jsonobject.optBoolean("status", false))
        {
            ToastUtil.showToast(activity.context, "\u4E3E\u62A5\u5DF2\u63D0\u4EA4\uFF0C\u611F\u8C22\u60A8\u7684\u4E3E\u62A5");
            // finish() runs only on success, so a failed report keeps the form on screen.
            activity.finish();
            return;
        } else
        {
            ToastUtil.showToast(activity.context, "\u7F51\u7EDC\u4E0D\u7ED9\u529B, \u8BF7\u7A0D\u540E\u518D\u8BD5~");
            return;
        }
    }

    public void error(Exception exception)
    {
        ToastUtil.showToast(activity.context, "\u7F51\u7EDC\u4E0D\u7ED9\u529B,\u8BF7\u7A0D\u540E\u518D\u8BD5~");
    }

    final ReportActivity activity;
}
