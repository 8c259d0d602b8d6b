/*
 * Handles a failed profile save. It logs the error, closes the loading dialog, and shows a
 * save-failed toast so the user can retry.
 */
package com.tormelia.my;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.util.ToastUtil;

final class SpaceEditSaveErrorListener implements Response.ErrorListener {
    final SpaceEditActivity activity;

    SpaceEditSaveErrorListener(SpaceEditActivity space_edit_activity) {
        activity = space_edit_activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        Log.e("SpaceEditActivity", (new StringBuilder("----save:更新用户数据:请求出错\n")).append(volleyerror.getMessage()).toString(), volleyerror);
        // The dialog must be closed here, because the response listener never runs on this path.
        com.tormelia.common.util.dialog.DialogHelper.dismissDialog(activity.loadingDialog);
        ToastUtil.showToast(activity.context, "资料保存失败，请检查重试");
    }
}
