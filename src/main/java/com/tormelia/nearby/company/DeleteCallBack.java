/*
 * Handles the server reply to a delete request from CompanyListFmt. A true "status" removes the
 * entry at the fragment's current position and refreshes the list. A false status, or a network
 * error, only shows a toast.
 */
package com.tormelia.nearby.company;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

/**
 * 请求删除并得到服务端的返回数据。
 */
final class DeleteCallBack implements JSONCallBack {
    final CompanyListFmt fragment;

    DeleteCallBack(CompanyListFmt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void response(Object object) {
        handleDelete((JSONObject) object);
    }

    public void handleDelete(JSONObject resp) {
        AppLog.info("CompanyListFmt", "----sendRemd的response结果:" + resp);
        // optBoolean defaults to false, so a missing or non-boolean status counts as a failed
        // delete.
        if (resp.optBoolean("status", false)) {
            ToastUtil.showToast(fragment.context, "删除成功");
            // refresh the current List data
            fragment.dataList.remove(fragment.position);
            // Redraws after the removal so the view matches dataList; the removal used
            // fragment.position as it stands when this reply arrives.
            fragment.refreshList();
        } else {
            ToastUtil.showToast(fragment.context, "删除失败~");
        }
    }

    @Override
    public void error(Exception cause) {
        ToastUtil.showToast(fragment.context, "网络不给力,请稍候再试~");
    }

}
