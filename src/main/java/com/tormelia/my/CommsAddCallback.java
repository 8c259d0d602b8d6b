/*
 * Callback for a comment-list request. A successful reply is parsed into the activity's comments
 * and, unless refreshing, cached as text under the activity's key. A false status or a request
 * error shows a failure toast.
 */
package com.tormelia.my;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class CommsAddCallback implements JSONCallBack {
    final CommsActivity activity;

    /**
     * True for a refresh; it is passed to parseComments and also skips the cache write.
     */
    final boolean refresh;

    CommsAddCallback(CommsActivity commsactivity, boolean flag) {
        activity = commsactivity;
        refresh = flag;
    }

    @Override
    public void response(Object obj)
    {
        handleAddCommResponse((JSONObject)obj);
    }

    public void handleAddCommResponse(JSONObject jsonobject)
    {
        AppLog.info("CommsActivity", (new StringBuilder("----addComm的response结果:")).append(jsonobject).toString());
        // Unlike the later callbacks here, a missing status explicitly defaults to false.
        if(jsonobject.optBoolean("status", false))
        {
            activity.parseComments(jsonobject, refresh);
            // Comments are parsed before the cache write, so the screen updates first; the text is
            // written to the store's tertiary entry.
            if(!refresh)
                activity.cacheStore.writeTertiaryEntry(activity.cacheKey, !(jsonobject instanceof JSONObject) ? jsonobject.toString() : NBSJSONObjectInstrumentation.toString(jsonobject));
            return;
        } else
        {
            ToastUtil.showToast(activity.context, "\u83B7\u53D6\u5931\u8D25~");
            return;
        }
    }

    @Override
    public void error(Exception exception)
    {
        ToastUtil.showToast(activity.context, "\u7F51\u7EDC\u4E0D\u7ED9\u529B,\u8BF7\u7A0D\u5019\u518D\u8BD5~");
    }
}
