/*
 * Shows the result of a save request as a toast. A true "status" confirms the submission; a false
 * or missing status, or a transport error, shows a retry message.
 */
package com.tormelia.nearby.company;

import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;

import org.json.JSONObject;

/**
 * 服务端返回保存后的结果。
 */
final class SubmitCallBack implements JSONCallBack {
    final CompanyListFmt fragment;

    SubmitCallBack(CompanyListFmt fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void response(Object object) {
        handleSubmit((JSONObject) object);
    }
    
    public void handleSubmit(JSONObject resp) {
        // optBoolean defaults to false, so a reply without a boolean status reads as failure.
        if (resp.optBoolean("status", false)) {
            ToastUtil.showToast(fragment.context, "已成功提交");
        } else {
            ToastUtil.showToast(fragment.context, "网络不给力, 请稍后再试~");
        }
    }

    @Override
    public void error(Exception cause) {
        ToastUtil.showToast(fragment.context, "网络不给力,请稍后再试~");
    }

}
