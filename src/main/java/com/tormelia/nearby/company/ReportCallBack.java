/*
 * Shows the result of a report request as a toast. A true "status" shows thanks; a false or
 * missing status, or a transport error, shows a retry message.
 */
package com.tormelia.nearby.company;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

/**
 * 提交举报后的回调响应。
 */
final class ReportCallBack implements JSONCallBack {
    final CompanyListFmt fragment;

    ReportCallBack(CompanyListFmt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void response(Object object) {
        handleReport((JSONObject) object);
    }

    public void handleReport(JSONObject resp) {
        // optBoolean with a false default makes a missing status count as failure.
        if (resp.optBoolean("status", false)) {
            ToastUtil.showToast(fragment.context, "举报已提交，感谢您的举报");
        } else {
            ToastUtil.showToast(fragment.context, "网络不给力, 请稍后再试~");
        }
    }

    @Override
    public void error(Exception cause) {
        ToastUtil.showToast(fragment.context, "网络不给力,请稍后再试~");
    }

}
