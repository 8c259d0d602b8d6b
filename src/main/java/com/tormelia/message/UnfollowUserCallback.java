/*
 * JSON callback for an unfollow request from FindUserActivity. It logs the reply. A true "status"
 * shows a success toast and redraws the adapter, while a false status shows a fixed failure toast.
 * A request error is logged and shown as a network toast.
 */
package com.tormelia.message;

import android.util.Log;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class UnfollowUserCallback
    implements JSONCallBack
{

    UnfollowUserCallback(FindUserActivity finduseractivity)
    {
        activity = finduseractivity;
    }

    public void response(Object obj)
    {
        handleResponse((JSONObject)obj);
    }

    public void handleResponse(JSONObject jsonobject)
    {
        AppLog.info("FindUserActivity", (new StringBuilder()).append("----\u53D6\u6D88\u5173\u6CE8:\u8BF7\u6C42\u7ED3\u679C:").append(jsonobject).toString());
        // On failure any "msg" from the server is not shown; the toast text is always the same.
        if (jsonobject.optBoolean("status"))
        {
            ToastUtil.showToast(activity.context, "\u53D6\u6D88\u5173\u6CE8\u6210\u529F");
            // Redraws the rows from the current contents of activity.users.
            activity.adapter.notifyDataSetChanged();
            return;
        } else
        {
            ToastUtil.showToast(activity.context, "\u8BF7\u6C42\u5931\u8D25,\u8BF7\u7A0D\u540E\u518D\u8BD5~");
            return;
        }
    }

    public void error(Exception exception)
    {
        // String.valueOf keeps a null message from reaching the log call as null.
        Log.e("FindUserActivity", String.valueOf(exception.getMessage()));
        ToastUtil.showToast(activity.context, "\u7F51\u7EDC\u4E0D\u7ED9\u529B,\u8BF7\u7A0D\u540E\u518D\u8BD5~");
    }

    final FindUserActivity activity;
}
