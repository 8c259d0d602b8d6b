/*
 * Login screen: reads a phone number and password, checks that they are filled in, and then sends
 * a login request, opens registration or opens password reset with the chosen country code. The
 * country code text comes from the country picker, which is started with request code 2 and read
 * back in onActivityResult. A successful login stores the phone number, which onCreate reads to
 * prefill the field next time. It also hands the response's "map" object to UserApi.saveUserInfo.
 */
package com.tormelia.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.account.register.CountryPickerDialog;
import com.tormelia.account.register.RegistCompleteActivity;
import com.tormelia.account.register.ResetPwdActivity;
import com.tormelia.api.UserApi;
import com.tormelia.common.BaseActivity;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.request.RdAccountApiRequest;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.HeaderLayout;

import org.json.JSONObject;

/**
 * 登录页, with the entries to registration and password reset.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneInput, passwordInput;
	private TextView countryCodeText;
	/**
	 * Created once in onCreate and shown while a login request runs; both callback paths dismiss
	 * it.
	 */
	private Dialog loadingDialog;

	/**
	 * @param verify true when a guest action asks for login first
	 */
	public static void start(Context context, boolean verify) {
		Intent starter = new Intent(context, LoginActivity.class);
		starter.putExtra("verify", verify);
		context.startActivity(starter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_login);
		HeaderLayout header = (HeaderLayout) findViewById(R.id.login_header);
		header.setDefaultTitle("登录");
		header.leftLayout.setVisibility(View.GONE);
		countryCodeText = (TextView) findViewById(R.id.tv_country_code);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		passwordInput = (EditText) findViewById(R.id.et_password);
		// Empty on first use; after a successful login it holds the phone number stored by
		// login().
		phoneInput.setText(PrefsUtil.getString2(this, "phone", ""));
		loadingDialog = com.tormelia.common.dialog.DialogHelper.createDialog(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_regist).setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		countryCodeText.setOnClickListener(this);
	}

	/** 选择国家的结果: its code as "+86" */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the one onClick passes to CountryPickerDialog.start; a picked code of
		// "86" shows as "+86", and that text, plus sign included, is what registration and reset
		// receive.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			countryCodeText.setText("+" + data.getStringExtra("code"));
		}
	}

	/** 手机号不能为空, and the password too unless only the phone is needed */
	private boolean validateInput(boolean needPassword) {
		if (TextUtils.isEmpty(ValueUtil.toTrimmedString(phoneInput.getText()))) {
			DialogHelper.showMessage(this, "请输入手机号！", false);
			return false;
		}
		if (needPassword && TextUtils.isEmpty(ValueUtil.toTrimmedString(passwordInput.getText()))) {
			DialogHelper.showMessage(this, "请输入密码！", false);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// The country picker opens before validation, so it works with empty fields.
		if (v.getId() == R.id.tv_country_code) {
			CountryPickerDialog.start(this, 2);
			return;
		}
		// Forgot-password needs only the phone number, so only that button skips the password
		// check; a failed check has already shown its message.
		if (!validateInput(v.getId() != R.id.tv_forget_pwd)) {
			return;
		}
		String code = countryCodeText.getText().toString();
		String phone = ValueUtil.toTrimmedString(phoneInput.getText());
		String password = ValueUtil.toTrimmedString(passwordInput.getText());
		switch (v.getId()) {
		case R.id.btn_login:
			login(phone, password);
			break;
		case R.id.btn_regist:
			RegistCompleteActivity.start(this, code, phone, password);
			break;
		case R.id.tv_forget_pwd:
			ResetPwdActivity.start(this, code, phone);
			break;
		}
	}

	private void login(final String phone, String password) {
		com.tormelia.common.dialog.DialogHelper.showDialog(loadingDialog);
		// The password is passed through SHAEncrypt.encrypt before it goes into the request, while
		// the phone is sent trimmed as typed.
		BaseApplication.getInstance().addRequest(RdAccountApiRequest.getLogin(phone, SHAEncrypt.encrypt(password), new JSONCallBack<JSONObject>() {
			@Override
			public void response(JSONObject json) {
				com.tormelia.common.dialog.DialogHelper.dismissDialog(loadingDialog);
				// A false or missing "status" counts as failure and shows the server's "msg" text.
				if (json.optBoolean("status")) {
					PrefsUtil.putString2(LoginActivity.this, "phone", phone);
					UserApi.saveUserInfo(LoginActivity.this, json.optJSONObject("map"));
				} else {
					DialogHelper.showMessage(LoginActivity.this, json.optString("msg"), false);
				}
			}

			@Override
			public void error(Exception e) {
				com.tormelia.common.dialog.DialogHelper.dismissDialog(loadingDialog);
				DialogHelper.showMessage(LoginActivity.this, getString(R.string.network_excpetion), false);
			}
		}));
	}
}
