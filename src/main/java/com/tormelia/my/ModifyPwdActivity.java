/*
 * Lets the signed-in user change their password. The header's right button runs validateInput, and
 * only if that passes does submitNewPassword hash both passwords and queue the change request.
 * validateInput stores the trimmed field values into the fields that submitNewPassword reads, so
 * the two must run in that order. Validation messages come from
 * com.tormelia.common.util.DialogHelper, while the loading dialog comes from the imported
 * dialog.DialogHelper.
 */
package com.tormelia.my;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.account.SHAEncrypt;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.dialog.DialogHelper;
import com.tormelia.main.HeaderLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码界面
 * 
 */
public class ModifyPwdActivity extends SwipeBackActivity implements
		OnClickListener {

	Context context;
	Dialog loadingDialog;
	private BaseApplication app;
	private HeaderLayout header;
	private EditText oldPwdInput;
	private EditText newPwdInput;
	private EditText confirmPwdInput;
	private String userId;
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.my_modify_pwd);
		this.app = (BaseApplication) this.getApplication();
		this.userId = app.getCurrentUserId();
		header = (HeaderLayout) findViewById(R.id.my_modify_pwd_header);
		header.showRightText("密码修改", "保存");
		this.header.leftLayout.setOnClickListener(this);
		this.header.rightLayout.setOnClickListener(this);
		// 加载对话框设置
		context = this;
		// Created once here and then shown on every submit.
		loadingDialog = DialogHelper.createDialog(this);
		oldPwdInput = (EditText) this.findViewById(R.id.et_my_old_pwd);
		newPwdInput = (EditText) this.findViewById(R.id.et_my_new_pwd);
		confirmPwdInput = (EditText) this.findViewById(R.id.et_my_confirm_pwd);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left: // 返回
			super.onBackPressed();
			break;
		case R.id.lt_header_right:
			if (validateInput()) {
				submitNewPassword();
			}
			break;
		}
	}

	/**
	 * Checks stop at the first failure, which shows a message and returns false, and later fields
	 * are then not read. Values are trimmed first, so "abc " and " abc" count as matching, and a
	 * field holding only spaces counts as empty.
	 */
	private boolean validateInput() {
		boolean validated = false;
		oldPassword = oldPwdInput.getText().toString().trim();
		if (TextUtils.isEmpty(oldPassword)) {
			com.tormelia.common.util.DialogHelper.showMessage(this, "请输入原密码！", false);
		} else {
			newPassword = newPwdInput.getText().toString().trim();
			if (TextUtils.isEmpty(newPassword)) {
				com.tormelia.common.util.DialogHelper.showMessage(this, "请输入新密码！", false);
			} else {
				confirmPassword = confirmPwdInput.getText().toString().trim();
				if (TextUtils.isEmpty(confirmPassword)) {
					com.tormelia.common.util.DialogHelper.showMessage(this, "请确认新密码！", false);
				} else {
					if (!newPassword.equals(confirmPassword)) {
						com.tormelia.common.util.DialogHelper.showMessage(this, "两次输入的密码不一致！", false);
					} else {
						validated = true;
					}
				}
			}
		}
		return validated;
	}

	public void submitNewPassword() {
		// The endpoint URL also serves as the request tag handed to the response listener.
		String requestTag = ApiUrls.updatePwdUrl();
		Map<String, String> jsonParams = new HashMap<String, String>();
		// Only hashed values go into the request parameters.
		jsonParams.put("old_password", SHAEncrypt.encrypt(oldPassword));
		jsonParams.put("password", SHAEncrypt.encrypt(newPassword));
		// Shown before the request is queued; both listeners receive this activity.
		DialogHelper.showDialog(loadingDialog);
		JSONObject jsonObject = new JSONObject(jsonParams);
		Map<String, String> map = ApiUrls.buildJsonParams(jsonObject);

		// 发送请求
		JsonMapRequest request = new JsonMapRequest(requestTag, map,
				new ModifyPwdResponseListener(this, requestTag),
				new ModifyPwdErrorListener(this));
		BaseApplication.getInstance().addRequest(request);
	}

}
