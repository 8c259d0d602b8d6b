/*
 * Handles a failed crash upload by printing the Volley error and showing a network message through
 * the handler's context, which CrashHandler.init sets.
 */
package com.tormelia.common;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.util.DialogHelper;

/**
 * @Description: 异常信息上传失败的监听
 */
final class CrashErrorListener implements Response.ErrorListener {

    final CrashHandler handler;

    CrashErrorListener(CrashHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();

        DialogHelper.showMessage(handler.context, "网络无法连接", false);

    }
}
