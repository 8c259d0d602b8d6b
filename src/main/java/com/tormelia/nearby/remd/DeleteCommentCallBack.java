/*
 * Applies a delete-comment reply to a CommentFmt. On a true status it removes the entry at
 * fmt.deletePosition and refreshes the adapter; on a false status or a network error it only shows
 * a toast.
 */
package com.tormelia.nearby.remd;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

final class DeleteCommentCallBack implements JSONCallBack {
    final CommentFmt fmt;

    DeleteCommentCallBack(CommentFmt fmt) {
        this.fmt = fmt;
    }

    @Override
    public void response(Object object) {
        handleDeleteResult((JSONObject) object);
    }

    void handleDeleteResult(JSONObject response) {
        AppLog.info("CommentFmt", "----addComm的response结果:" + response);
        if (response.optBoolean("status")) {
            ToastUtil.showToast(fmt.context, "删除成功");
            // fmt.deletePosition must point at the deleted comment before the reply arrives, since
            // the list is edited by that index.
            fmt.comments.remove(fmt.deletePosition);
            fmt.adapter.notifyDataSetChanged();
        } else {
            ToastUtil.showToast(fmt.context, "删除失败~");
        }
    }

    @Override
    public void error(Exception ex) {
        ToastUtil.showToast(fmt.context, "网络不给力,请稍候再试~");
    }
}
