/*
 * Reports the result of a favorite request from CompanyListFmt as a toast. A true "status" shows
 * success; a false or missing status, or a transport error, shows a retry message. No list data is
 * changed.
 */
package com.tormelia.nearby.company;

import com.tormelia.common.AppLog;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

/**
 * 发送收藏请求后的回调响应。
 */
final class FavoriteCallBack implements JSONCallBack {
    final CompanyListFmt fragment;

    FavoriteCallBack(CompanyListFmt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void response(Object object) {
        handleFavorite((JSONObject) object);
    }

    public void handleFavorite(JSONObject resp) {
        AppLog.info("CompanyListFmt", "----sendRemd的response结果:" + resp);
        // optBoolean falls back to false, so a reply without a boolean status is treated as a
        // failure.
        if (resp.optBoolean("status", false)) {
            ToastUtil.showToast(fragment.context, "已收藏");
        } else {
            ToastUtil.showToast(fragment.context, "网络不给力, 请稍后再试~");
        }
    }

    @Override
    public void error(Exception cause) {
        ToastUtil.showToast(fragment.context, "网络不给力,请稍后再试~");
    }
}
