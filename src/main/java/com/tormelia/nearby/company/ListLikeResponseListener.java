/*
 * Receives the server's reply to a like request through Volley, logs it, and reports failure. When
 * "status" is false it shows the server's "msg" as a toast, or a fixed message when msg is empty;
 * a true status shows nothing.
 */
package com.tormelia.nearby.company;

import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class ListLikeResponseListener implements com.android.volley.Response.Listener {
    final CompanyListAdapter adapter;

    ListLikeResponseListener(CompanyListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Volley delivers an untyped Object, and the cast requires it to be a JSONObject.
     */
    public void onResponse(Object o) {
        handleResponse((JSONObject)o);
    }

    public void handleResponse(JSONObject jsonobject) {
        Log.i("LoginActivity getJSON", (new StringBuilder()).append("\u8BF7\u6C42\u7ED3\u679C:").append(!(jsonobject instanceof JSONObject) ? jsonobject.toString() : NBSJSONObjectInstrumentation.toString(jsonobject)).toString());
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(!(jsonobject instanceof JSONObject) ? jsonobject.toString() : NBSJSONObjectInstrumentation.toString(jsonobject));
            // getBoolean throws JSONException when "status" is absent or not a boolean. The catch
            // below only prints the trace, so no toast appears in that case.
            if(!json.getBoolean("status")) {
                String msg = json.optString("msg");
                if(!TextUtils.isEmpty(msg))
                    ToastUtil.showToast(adapter.context, msg);
                else
                    ToastUtil.showToast(adapter.context, "\u70B9\u8D5E\u64CD\u4F5C\u5931\u8D25");
            }
        }
        catch(JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
    }
}
