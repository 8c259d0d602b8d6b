/*
 * Final step of a password reset: takes a new password and posts it to the reset endpoint,
 * together with the phone number and code passed in through start(). A text watcher enables the
 * done button while the trimmed password is non-blank. A click runs validatePassword before
 * submitNewPassword sends the request.
 */
package com.tormelia.account.register;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.account.SHAEncrypt;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseActivity;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.MessageUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.util.dialog.DialogHelper;
import com.tormelia.main.HeaderLayout;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener{
	private HeaderLayout header;
	private EditText passwordInput;
	String verifyCode;
	String phone;
	Button submitButton;
	Dialog loadingDialog;
	/**
	 * The extra keys "code" and "phone" must match what onCreate reads.
	 */
	public static void start(Context context, String code, String phone) {
		Intent starter = new Intent(context, ResetPwdActivity.class);
		starter.putExtra("code", code);
		starter.putExtra("phone", phone);
		context.startActivity(starter);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reset_pwd);
		verifyCode = getIntent().getStringExtra("code");
		phone = getIntent().getStringExtra("phone");
		initViews();
	}
	
	private void initViews() {
		loadingDialog = DialogHelper.createDialog(this.getActivity());
		header = (HeaderLayout) findViewById(R.id.reset_pwd_header);
		header.showRightText("重置密码", "");
		header.leftLayout.setOnClickListener(this);
		
		passwordInput = (EditText) findViewById(R.id.et_password);
		submitButton = (Button) findViewById(R.id.btn_complete);
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		
		passwordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit: a trimmed-blank password disables the button and swaps its
				// background to the disabled drawable.
				String password = passwordInput.getText().toString().trim();
				if (password.equals("")) {
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.next_btn_disenable);
				} else {
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.next_btn_enable);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private boolean validatePassword() {
		//校验密码不能为空
		String password = passwordInput.getText().toString().trim();
		// Blank is checked first, then a trimmed length over 20, so 21 characters shows the
		// too-long message. The watcher only blocks blank input, so the length limit is enforced
		// here alone.
		if (password.equals("")) {
			MessageUtils.showMessage(this, "请输入密码！", false);
			return false;
		} else if(password.length()>20){
			MessageUtils.showMessage(this, "密码过长！", false);
			return false;
		} else {
			return true;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
			super.onBackPressed();
			break;
		case R.id.btn_complete:
			if (validatePassword()){
				submitNewPassword();
			}
			// This log runs whether or not validation passed.
			AppLog.debug("ResetPwdActivity" , "完成code=" + verifyCode + ",phone=" + phone);
			break;
		}
	}
	
	/**
	 * 发送请求
	 */
	public void submitNewPassword(){
		String url = ApiUrls.resetPwdUrl();
		JSONObject jsonObject = new JSONObject();
		try {
			// The "code" extra is sent under the "cn" key. The password is trimmed and passed
			// through SHAEncrypt.encrypt. A JSONException only prints its trace, and the request
			// is still sent.
			jsonObject.put("cn", verifyCode);
			jsonObject.put("phone", phone);
			jsonObject.put("password", SHAEncrypt.encrypt(ValueUtil.toTrimmedString(passwordInput.getText())));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The loading dialog opens before the request is queued. The error listener closes it and
		// shows the network error toast, and RestSuccessHandler receives successful responses.
		DialogHelper.showDialog(loadingDialog);
		Map<String,String> myparams = ApiUrls.buildJsonParams(jsonObject);
		JsonMapRequest request = new JsonMapRequest(url, myparams, new RestSuccessHandler(this, url), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				DialogHelper.dismissDialog(loadingDialog);
				MessageUtils.showMessage(ResetPwdActivity.this, getResources().getString(R.string.network_excpetion), false);
			}
		});

		BaseApplication.getInstance().addRequest(request);
	}
}
