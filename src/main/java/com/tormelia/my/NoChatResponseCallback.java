/*
 * Callback for changing the no-chat setting. When the server reports success, the requested value
 * is stored in preferences under "is_no_chat". Otherwise, or on a request error, a fixed toast is
 * shown and the preference is left as it was.
 */
package com.tormelia.my;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class NoChatResponseCallback implements JSONCallBack {
    final MySettingActivity activity;

    /**
     * Value asked of the server; it is saved locally only after a successful reply.
     */
    final boolean isNoChat;

    NoChatResponseCallback(MySettingActivity mysettingactivity, boolean flag) {
        activity = mysettingactivity;
        isNoChat = flag;
    }

    @Override
    public void response(Object obj)
    {
        handleResponse((JSONObject)obj);
    }

    public void handleResponse(JSONObject jsonobject)
    {
        // Without a default, a missing status reads as false and the preference is not written.
        if(jsonobject.optBoolean("status"))
        {
            PrefsUtil.putBoolean2(activity.context, "is_no_chat", Boolean.valueOf(isNoChat));
            return;
        } else
        {
            ToastUtil.showToast(activity.context, "\u64CD\u4F5C\u5931\u8D25,\u8BF7\u7A0D\u540E\u518D\u8BD5~");
            return;
        }
    }

    @Override
    public void error(Exception exception)
    {
        ToastUtil.showToast(activity.context, "\u7F51\u7EDC\u4E0D\u7ED9\u529B,\u8BF7\u7A0D\u540E\u518D\u8BD5~");
    }
}
