/*
 * Records how sending one chat message turned out. A JSON reply with status true marks the message
 * sent (status 1); any other reply, or a request error, marks it failed (status 2). The status is
 * written to the in-memory map and, by the map's _id, to the message store. The chat adapter is
 * then refreshed, so the row shows or hides its resend indicator.
 */
package com.tormelia.message;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 发送消息回调接口类
 */
final class PostMessageCallback implements JSONCallBack {
    final ChatActivity activity;
    final Map message;

    PostMessageCallback(ChatActivity activity, Map message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void response(Object result) {
        // The cast needs the request's result to be a JSONObject.
        handleResponse((JSONObject) result);
    }

    public void handleResponse(JSONObject result) {
        AppLog.debug("ChatActivity", "----postMessage:发送消息请求结果:"
                + (!(result instanceof JSONObject) ? result.toString()
                : NBSJSONObjectInstrumentation.toString(result)));
        // A reply with no status key counts as a failure.
        if (result.optBoolean("status", false)) {
            this.activity.messageDao.updateMessageStatus(Long.valueOf(ValueUtil.toLong(this.message.get("_id"))), Integer.valueOf(1));
            this.message.put("status", Integer.valueOf(1));
        } else {
            this.message.put("status", Integer.valueOf(2));
            AppLog.debug("ChatActivity", "----postMessage:发送消息faild map :" + this.message);
            this.activity.messageDao.updateMessageStatus(Long.valueOf(ValueUtil.toLong(this.message.get("_id"))), Integer.valueOf(2));
            // The server's msg text is shown only when it is non-empty.
            String msg = result.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(this.activity.context, msg);
            }
        }
        this.activity.chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void error(Exception exception) {
        // On a request error no toast is shown, and the adapter is refreshed before the store is
        // updated.
        this.message.put("status", Integer.valueOf(2));
        this.activity.chatAdapter.notifyDataSetChanged();
        AppLog.debug("ChatActivity", "----postMessage:发送消息faild map :" + this.message);
        this.activity.messageDao.updateMessageStatus(Long.valueOf(ValueUtil.toLong(this.message.get("_id"))), Integer.valueOf(2));
    }
}
