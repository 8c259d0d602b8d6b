/*
 * Handles the server reply to deleting one item. On a true "status" it removes the row at
 * fragment.position, reloads the list, and then drops the item's locally stored likes and comments
 * for the current user and the adapter's cached copy. A false status or a request error only shows
 * a failure toast.
 */
package com.tormelia.nearby.remd;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.storage.dao.CommentDao;
import com.tormelia.storage.dao.LoveDao;

import org.json.JSONObject;

final class DeleteRemdCallBack implements JSONCallBack {
    final String remdId;
    final RemdListFmt fragment;

    DeleteRemdCallBack(RemdListFmt fragment, String remdId) {
        this.fragment = fragment;
        this.remdId = remdId;
    }

    @Override
    public void response(Object arg0) {
        this.handleResult((JSONObject)arg0);
    }

    public void handleResult(JSONObject result) {
        AppLog.info("RemdListFmt", "----deleteRemd:" + result);
        if(result.optBoolean("status", false)) {
            ToastUtil.showToast(this.fragment.context, "删除成功");
            // fragment.position is read when the reply arrives, so it must still name the deleted
            // row. Removal comes before reloadList so the reload shows the shorter list.
            this.fragment.items.remove(this.fragment.position);
            RemdListFmt.reloadList(this.fragment, false);
            (new LoveDao(this.fragment.app.getCurrentUser().getUserId())).deleteLovesByObj(remdId);
            (new CommentDao(this.fragment.app.getCurrentUser().getUserId())).deleteByObjId(remdId);
            this.fragment.adapter.deleteFromCache(this.fragment.appContext, remdId);
        } else {
            ToastUtil.showToast(this.fragment.context, "删除失败~");
        }

    }

    @Override
    public void error(Exception arg0) {
        ToastUtil.showToast(this.fragment.context, "网络不给力,删除不成功,请稍后再试~");
    }
}
