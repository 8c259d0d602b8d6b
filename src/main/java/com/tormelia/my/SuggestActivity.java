/*
 * Feedback form. The header's right action checks that the suggestion text is non-empty and that a
 * user id is known, then sends the trimmed text and an optional contact through UserApi, and
 * SuggestResponseCallback handles the reply. The soft keyboard opens on the content field at start
 * and is hidden on back, on destroy and on any touch passed to onTouch.
 */
package com.tormelia.my;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.api.UserApi;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.HeaderLayout;

import java.util.HashMap;

/**
 * 用户反馈意见
 */
public class SuggestActivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener {


	protected BaseApplication app;
	Context context;

	private HeaderLayout header;

	private EditText contentEdit;
	private EditText contactEdit;

	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_suggest_activity);
		app = (BaseApplication) getApplication();
		context = this;
		userId = app.getCurrentUserId();

		initViews();
		// Runs after initViews because contentEdit must already be bound.
		KeyboardUtils.showSoftKeyboard(contentEdit, context);
	}


	private void initViews() {
		header = (HeaderLayout) findViewById(R.id.my_suggest_header);
		header.showRightText("意见反馈", "提交");
		header.leftLayout.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.et_suggest_desc);
		contactEdit = (EditText) findViewById(R.id.et_suggest_contact);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyboard();
	}


	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
			case R.id.lt_header_left:
			// Both the header layout id and its inner view id are handled, so a tap on either view
			// triggers the action.
			case R.id.ib_header_left:
				hideKeyboard();
				super.onBackPressed();
				break;
			case R.id.lt_header_right:
			case R.id.tv_header_right:
				submitSuggestion();
				break;
		}
	}


	protected void hideKeyboard() {
		KeyboardUtils.hideSoftKeyboard(this.contentEdit, context);
		KeyboardUtils.hideSoftKeyboard(this.contactEdit, context);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NBSEventTrace.onTouchEvent(v, event);
		hideKeyboard();
		return false;
	}


	/**
	 * Content is checked before login, so an empty form on a logged-out session reports the
	 * missing text first.
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(contentEdit.getText())) {
			ToastUtil.showToast(context, "请填写意见");
			return false;
		}
		if (TextUtils.isEmpty(userId)) {
			ToastUtil.showToast(context, "获取登录用户信息，请登录");
			return false;
		}
		return true;
	}

	private void submitSuggestion() {

		if (validateInput()) {

			HashMap<String, Object> signPost = new HashMap<String, Object>();
			signPost.put("user_id", userId);
			signPost.put("desc", ValueUtil.toTrimmedString(contentEdit.getText()));
			// Contact is optional and left out of the request when blank.
			if (!TextUtils.isEmpty(contactEdit.getText())) {
				signPost.put("contact", ValueUtil.toTrimmedString(contactEdit.getText()));
			}
			JsonMapRequest req = UserApi.requestSuggestWithHashParams(signPost, new SuggestResponseCallback(this));
			this.app.addRequest(req);
		}
	}

}
