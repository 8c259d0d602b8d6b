/*
 * Handles the reply to publishing a company entry. On success with a returned id, it writes the id
 * into the submitted data under both _id and id and saves the draft under that id. When there are
 * photo paths, it also starts their background upload tied to the id. A toast reports each
 * outcome, including network errors.
 */
package com.tormelia.nearby.company;

import com.tormelia.common.AppLog;
import com.tormelia.common.image.ImageTypes;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.services.ImageUploadService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class SendCompanyCallback implements JSONCallBack {
	final HashMap companyData;
	final ArrayList uploadPaths;
	final CompanyWriteActivity activity;

	SendCompanyCallback(CompanyWriteActivity activity, HashMap companyData, ArrayList uploadPaths) {
		this.activity = activity;
		this.companyData = companyData;
		this.uploadPaths = uploadPaths;
	}

	@Override
	public void response(Object result) {
		this.handleSendResult((JSONObject) result);
	}

	public void handleSendResult(JSONObject result) {
		try {
			// getBoolean throws when status is absent, so such a reply ends in the catch and shows
			// no toast at all.
			AppLog.debug("CompanyWriteActivity", "----sendRemd: status == " + result.getBoolean("status"));
			String companyId = null;
			// The new id is read from the nested map object. Without that object companyId stays
			// null and the failure toast is shown.
			JSONObject _map = result.optJSONObject("map");
			if (_map != null) {
				companyId = _map.optString("id");
			}

			if(result.optBoolean("status", false) && companyId != null) {
				companyData.put("_id", companyId);
				companyData.put("id", companyId);
				activity.saveDraft(companyId);
				if (uploadPaths.size() > 0) {
					AppLog.debug("CompanyWriteActivity", "----sendRemd: uploadPaths \n " + uploadPaths);
					ImageUploadService.startUpload(uploadPaths, companyId, ImageTypes.company);
					ToastUtil.showToast(activity.context, "已发布");
				} else {
					ToastUtil.showToast(activity.context, "发布成功~");
				}

			} else {
				ToastUtil.showToast(this.activity.context, "发布不成功, 请稍后再发~");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void error(Exception e) {
		AppLog.error("CompanyWriteActivity", "----sendCompany,请求错误:" + e.getMessage(), e);
		ToastUtil.showToast(this.activity.context, "网络不给力,发布不成功~");
	}
}
