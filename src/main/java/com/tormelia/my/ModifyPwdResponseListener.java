/*
 * Handles the password-change reply. It logs the request URL with the reply text and closes the
 * loading dialog, then re-parses the text into a fresh JSONObject and checks status. Success shows
 * a toast and leaves the screen through onBackPressed. Failure shows the server's msg in a dialog,
 * or a fixed wrong-old-password text when msg is empty.
 */
package com.tormelia.my;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class ModifyPwdResponseListener implements Response.Listener {
    final ModifyPwdActivity activity;

    /**
     * Request URL, used only in the log line.
     */
    final String url;

    ModifyPwdResponseListener(ModifyPwdActivity modifypwdactivity, String url) {
        activity = modifypwdactivity;
        this.url = url;
    }

    @Override
    public void onResponse(Object obj)
    {
        handleModifyPwdResponse((JSONObject)obj);
    }

    public void handleModifyPwdResponse(final JSONObject response)
    {
        String responseText = null;
        StringBuilder stringbuilder = new StringBuilder("----url=");
        if(!(response instanceof JSONObject))
            responseText = response.toString();
        else
            responseText = NBSJSONObjectInstrumentation.toString(response);
        Log.i("modifyPwdActivity", stringbuilder.append(url).append(" 的请求结果:").append(responseText).toString());
        // The dialog is closed before parsing, so it is gone on every path, including the
        // JSONException one.
        com.tormelia.common.util.dialog.DialogHelper.dismissDialog(activity.loadingDialog);
        try
        {
            JSONObject jsonobject;
            if(!(response instanceof JSONObject))
                responseText = response.toString();
            else
                responseText = NBSJSONObjectInstrumentation.toString(response);
            // Re-parsing the serialized text gives a separate JSONObject; a parse failure goes to
            // the catch, which only prints the trace and shows nothing to the user.
            jsonobject = NBSJSONObjectInstrumentation.init(responseText);
            // Without a default, optBoolean gives false when status is absent, so a missing flag
            // takes the failure branch.
            if(jsonobject.optBoolean("status"))
            {
                ToastUtil.showToast(activity.context, "密码修改成功");
                activity.onBackPressed();
                return;
            } else
            {
                // optString returns "" when "msg" is missing
                String msg = jsonobject.optString("msg").length() != 0 ? jsonobject.optString("msg") : "旧密码错误";
                // A reply with msg "x" shows "x"; a missing or empty msg shows the fixed text.
                DialogHelper.showMessage(activity.getContext(), msg, false);
                return;
            }
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            return;
        }
    }
}
