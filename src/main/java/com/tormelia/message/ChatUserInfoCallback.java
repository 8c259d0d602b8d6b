/*
 * JSON callback for a user-info request made by ChatActivity. When "status" is true it builds a
 * user map with UserApi, keeps it on the activity and saves it through userStore. A false status
 * and a request error show the same toast and leave userMap unchanged.
 */
package com.tormelia.message;

import com.tormelia.api.UserApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class ChatUserInfoCallback
    implements JSONCallBack
{

    ChatUserInfoCallback(ChatActivity chatactivity)
    {
        activity = chatactivity;
    }

    public void response(Object obj)
    {
        handleResponse((JSONObject)obj);
    }

    public void handleResponse(JSONObject jsonobject)
    {
        // optBoolean gives false when "status" is missing or not a boolean, so such replies take
        // the toast branch.
        if (jsonobject.optBoolean("status"))
        {
            // The map is set on the activity before saving, so the activity and the store get the
            // same map object.
            activity.userMap = UserApi.buildUserMap(jsonobject);
            AppLog.debug("ChatActivity", (new StringBuilder()).append("saveUser map=").append(activity.userMap).toString());
            activity.userStore.saveUser(activity.userMap);
            return;
        } else
        {
            ToastUtil.showToast(activity.context, "\u7F51\u7EDC\u4E0D\u7ED9\u529B,\u83B7\u53D6\u4E0D\u5230\u7528\u6237\u4FE1\u606F\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5~");
            return;
        }
    }

    public void error(Exception exception)
    {
        ToastUtil.showToast(activity.context, "\u7F51\u7EDC\u4E0D\u7ED9\u529B,\u83B7\u53D6\u4E0D\u5230\u7528\u6237\u4FE1\u606F\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5~");
    }

    final ChatActivity activity;
}
