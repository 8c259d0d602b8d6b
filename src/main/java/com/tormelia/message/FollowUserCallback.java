/*
 * JSON callback for a follow request from FindUserActivity. A true "status" shows a success toast
 * and redraws the adapter. Otherwise it shows the server's "msg", or a generic toast when that is
 * empty. A request error is logged and shown as a network toast.
 */
package com.tormelia.message;

import android.text.TextUtils;
import android.util.Log;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class FollowUserCallback
    implements JSONCallBack
{

    FollowUserCallback(FindUserActivity finduseractivity)
    {
        activity = finduseractivity;
    }

    public void response(Object obj)
    {
        handleResponse((JSONObject)obj);
    }

    public void handleResponse(JSONObject jsonobject)
    {
        AppLog.info("FindUserActivity", (new StringBuilder()).append("----\u6DFB\u52A0\u5173\u6CE8:\u8BF7\u6C42\u7ED3\u679C:").append(jsonobject).toString());
        if (jsonobject.optBoolean("status"))
        {
            ToastUtil.showToast(activity.context, "\u5173\u6CE8\u6210\u529F");
            // Redraws the rows so they match the current contents of activity.users.
            activity.adapter.notifyDataSetChanged();
            return;
        }
        String msg = jsonobject.optString("msg");
        // optString returns an empty string when "msg" is missing, so a missing and a blank
        // message both get the generic toast.
        if (TextUtils.isEmpty(msg))
        {
            ToastUtil.showToast(activity.context, "\u64CD\u4F5C\u5931\u8D25~");
            return;
        } else
        {
            ToastUtil.showToast(activity.context, msg);
            return;
        }
    }

    public void error(Exception exception)
    {
        // String.valueOf turns a null message into the text "null", so the log call always gets a
        // string.
        Log.e("FindUserActivity", String.valueOf(exception.getMessage()));
        ToastUtil.showToast(activity.context, "\u7F51\u7EDC\u4E0D\u7ED9\u529B,\u8BF7\u7A0D\u540E\u518D\u8BD5~");
    }

    final FindUserActivity activity;
}
