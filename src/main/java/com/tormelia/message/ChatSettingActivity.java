/*
 * Builds the chat settings screen for one other user. start passes the user id and an
 * isChatSetting flag; onCreate reads them and loads the stored relation code with
 * UserDao.getBlack. initViews then shows the matching rows and switch states before attaching
 * listeners. The package-private toggle methods queue network requests through the application
 * object, each with a callback bound to this activity. A bottom popup confirms clearing the stored
 * chat with this user through ChatDao.
 */
package com.tormelia.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.api.UserApi;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.plugin.switchbutton.SwitchButton;
import com.tormelia.storage.dao.ChatDao;
import com.tormelia.storage.dao.UserDao;

public class ChatSettingActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private HeaderLayout header;
	Context context;
	private BaseApplication app;
	private SwitchButton blackSwitch, noBotherSwitch;
	SwitchButton noChatSwitch;
	private LinearLayout reportLayout, clearLayout;
	String chatUserId = null;
	UserDao chatStore;
	private int relationState;
	private PopupWindow clearPopup;
	private String currentUser;
	/**
	 * The context must be an Activity, because it is cast to apply the slide-in transition.
	 */
	public static void start(Context context,String userId,boolean isChatSetting) {
		Intent intent = new Intent(context, ChatSettingActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("isChatSetting", isChatSetting);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_chat_setting);
		app = (BaseApplication) getApplication();
		currentUser = app.getCurrentUserId();
		context = this;
		chatUserId = getIntent().getStringExtra("user_id");
		chatStore = new UserDao(null);
		loadRelation();
		initViews();
	}

	private void loadRelation() {
		// With an empty id no lookup is made and relationState stays 0, which initViews treats as
		// neither code 1 nor code 2.
		if (!TextUtils.isEmpty(chatUserId)) {
			relationState = chatStore.getBlack(chatUserId);
		}
	}

	private void initViews() {
		header = (HeaderLayout) findViewById(R.id.msg_chat_setting_header);
		header.showRightText("设置", "");
		header.leftLayout.setOnClickListener(this);

		blackSwitch = (SwitchButton) findViewById(R.id.sb_black);
		noChatSwitch = (SwitchButton) findViewById(R.id.sb_no_chat);
		noBotherSwitch = (SwitchButton) findViewById(R.id.sb_no_bother);

		LinearLayout noChatLayout = (LinearLayout) findViewById(R.id.lt_no_chat);
		LinearLayout blackLayout = (LinearLayout) findViewById(R.id.lt_black);
		LinearLayout noBotherLayout = (LinearLayout) findViewById(R.id.lt_no_bother);
		reportLayout = (LinearLayout) findViewById(R.id.lt_report);
		clearLayout = (LinearLayout) findViewById(R.id.lt_chat_clear);
		if (getIntent().getBooleanExtra("isChatSetting", false)) {
			clearLayout.setVisibility(View.VISIBLE);
			clearLayout.setOnClickListener(this);
			// For user id "1000" the no-chat, report and black rows are hidden and the no-bother
			// row is shown. Only in this case does the no-bother switch get a listener.
			if("1000".equals(chatUserId)){
				noChatLayout.setVisibility(View.GONE);
				reportLayout.setVisibility(View.GONE);
				blackLayout.setVisibility(View.GONE);
				noBotherLayout.setVisibility(View.VISIBLE);
				if(PrefsUtil.getBoolean2(context, "no_bother", false))
				{
					// The saved preference sets the switch before its listener is attached, so
					// restoring the state sends no request.
					noBotherSwitch.setChecked(true);
				}
				noBotherSwitch.setOnCheckedChangeListener(new ChatNoBotherListener(ChatSettingActivity.this));
			}
		} else {
			clearLayout.setVisibility(View.GONE);
		}
		
		reportLayout.setOnClickListener(this);

		// Must run after clearLayout's visibility is decided, because the divider copies it.
		findViewById(R.id.clear_divider).setVisibility(
				clearLayout.getVisibility());

		// init blackswitch
		if (2 == relationState) {
			// Relation code 2 checks the black switch and hides no-chat; code 1 shows and checks
			// no-chat; any other code shows it unchecked. The listeners are attached afterwards,
			// so these setChecked calls trigger nothing.
			blackSwitch.setChecked(true);
			noChatSwitch.setVisibility(View.GONE);
		} else {
			if (1 == relationState) {
				noChatSwitch.setVisibility(View.VISIBLE);
				noChatSwitch.setChecked(true);
			} else {
				noChatSwitch.setVisibility(View.VISIBLE);
			}
		}
		blackSwitch.setOnCheckedChangeListener(new ChatDefaultStyleListener(this));
		noChatSwitch.setOnCheckedChangeListener(new ChatStyleToggleListener(this));
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		case R.id.lt_report:
			ReportActivity.start(context, chatUserId);
			break;
		case R.id.lt_chat_clear:
			// A new popup is inflated on every click and anchored to the bottom of popup_layout.
			// Its two buttons route back into this same onClick.
			showClearPopup();
			clearPopup.showAtLocation((View) findViewById(R.id.popup_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.msg_clear_all:
			// Deletes every stored chat row for this user, then closes the popup.
			ChatDao chatDao = new ChatDao(null);
			chatDao.deleteByUserId(chatUserId);
			dismissClearPopup();
			break;
		case R.id.msg_clear_cancel:
			dismissClearPopup();
			break;
		default:
			break;
		}
	}
	/**
	 * Each toggle method does nothing for an empty user id. Otherwise it builds a UserApi request
	 * with a callback bound to this activity and passes it to app.addRequest. toggleBlack uses
	 * requestAddBlack, toggleNoChat uses requestCancelBlack, toggleNoBother uses requestAddNoChat
	 * and reportUser uses requestCancelNoChat.
	 */
	final void toggleBlack(){
		if (!TextUtils.isEmpty(chatUserId)) {
			JsonMapRequest requ = UserApi.requestAddBlack(chatUserId,
					new BlockUserCallback(ChatSettingActivity.this));
			app.addRequest(requ);
		}
	}
	final void toggleNoChat(){
		if (!TextUtils.isEmpty(chatUserId)) {
			JsonMapRequest requ = UserApi.requestCancelBlack(chatUserId,
					new UnblockUserCallback(ChatSettingActivity.this));
			app.addRequest(requ);
		}
	}
	final void toggleNoBother(){
		if (!TextUtils.isEmpty(chatUserId)) {
			JsonMapRequest requ = UserApi.requestAddNoChat(chatUserId,
					new ShieldChatCallback(ChatSettingActivity.this));
			app.addRequest(requ);
			
		}
	}
	final void reportUser(){
		if (!TextUtils.isEmpty(chatUserId)) {
			JsonMapRequest requ = UserApi.requestCancelNoChat(chatUserId,
					new UnshieldChatCallback(ChatSettingActivity.this));
			app.addRequest(requ);
		}
	}
	/**
	 * 显示清空聊天记录弹出层
	 */
	public void showClearPopup() {
		View localView = getLayoutInflater().inflate(
				R.layout.message_clear_popup, null);
		// The popup covers the window. Focusable lets it take touches and the back key.
		clearPopup = new PopupWindow(localView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		clearPopup.setAnimationStyle(R.style.Popup_Animation_bottomPush);
		clearPopup.setFocusable(true);
		// Touches on the popup's full-window root go to ChatSettingTouchListener, which is given
		// this activity.
		localView.setOnTouchListener(new ChatSettingTouchListener(this));
		TextView clearAll = (TextView) localView
				.findViewById(R.id.msg_clear_all);
		clearAll.setOnClickListener(this);

		TextView clearCancel = (TextView) localView
				.findViewById(R.id.msg_clear_cancel);
		clearCancel.setOnClickListener(this);
	}

	/**
	 * 隐藏
	 */
	public void dismissClearPopup() {
		// Does nothing when no popup exists or it is already hidden. Setting the field to null
		// means the next clear click builds a new popup.
		if ((this.clearPopup != null) && (this.clearPopup.isShowing())) {
			this.clearPopup.dismiss();
			this.clearPopup = null;
		}
	}
}
