/*
 * Settings hub: it shows the cache size and app version, and onClick routes each row tap to
 * another screen, the store listing, a cache-clearing confirmation or an update check. The no-chat
 * switch starts from the "is_no_chat" preference (off by default) and reports changes to
 * MySettingSwitchListener, which receives this activity. checkUpdate is the method that sends the
 * no-chat flag for the stored user id. Logout and lt_exit clear user data and return to login,
 * while menu_exit asks the application to exit.
 */
package com.tormelia.my;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.account.LoginActivity;
import com.tormelia.account.LoginPreference;
import com.tormelia.account.UpdateManager;
import com.tormelia.api.UserApi;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.FileUtils;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.plugin.switchbutton.SwitchButton;

/**
 * 我的-设置
 * 
 */
public class MySettingActivity extends SwipeBackActivity implements
		OnClickListener {
	private HeaderLayout header;
	private BaseApplication app;
	private String userId;
	private LoginPreference accountManager;
	Context context;
	private SwitchButton noChatSwitch;
	private LinearLayout agreementLayout;
	private LinearLayout ratingLayout;
	TextView cacheSizeView;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.my);
		this.app = (BaseApplication) this.getApplication();
		this.accountManager = LoginPreference.getInstance(this);
		// The id is read once here, and checkUpdate uses this stored value, so an empty id turns
		// that call into a no-op.
		this.userId = app.getCurrentUserId();
		header = (HeaderLayout) findViewById(R.id.my_header);
		header.showRightText("设置", "");
		this.header.leftLayout.setOnClickListener(this);

		this.context = this;

		LinearLayout msgNotifyLayout = (LinearLayout) findViewById(R.id.lt_msg_notify);
		LinearLayout modifyPwdLayout = (LinearLayout) findViewById(R.id.lt_my_modify_pwd);
		LinearLayout exitLayout = (LinearLayout) findViewById(R.id.lt_exit);
		LinearLayout updateLayout = (LinearLayout) findViewById(R.id.lt_update);
		LinearLayout blacksLayout = (LinearLayout) findViewById(R.id.lt_my_blacks);
		LinearLayout clearCacheLayout = (LinearLayout) findViewById(R.id.lt_clear_cache);
		ratingLayout = (LinearLayout) findViewById(R.id.lt_my_rating);
		agreementLayout = (LinearLayout) findViewById(R.id.lt_agreement);
		LinearLayout suggestLayout = (LinearLayout) findViewById(R.id.lt_my_suggest);
		cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
		// The cache size is filled in once, when the screen is created.
		cacheSizeView.setText(FileUtils.getCacheSize(context));
		TextView versionView = (TextView) findViewById(R.id.tv_setting_version);
		versionView.setText(UpdateManager.getLocalVersionName(context));
		modifyPwdLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		blacksLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		ratingLayout.setOnClickListener(this);
		agreementLayout.setOnClickListener(this);
		suggestLayout.setOnClickListener(this);
		msgNotifyLayout.setOnClickListener(this);

		// noChatSwitch
		noChatSwitch = (SwitchButton) findViewById(R.id.sb_switch_chat);
		// The state is restored before the listener is attached, so setting the saved value does
		// not fire the listener.
		boolean isNochat = PrefsUtil.getBoolean2(context, "is_no_chat", false);
		if (isNochat) {
			noChatSwitch.setChecked(true);
		}
		noChatSwitch.setOnCheckedChangeListener(new MySettingSwitchListener(this));
	}

	/**
	 * Sends the no-chat flag only when a user id is present; otherwise nothing happens. The
	 * callback receives the same flag that was sent.
	 */
	final void checkUpdate(boolean disable) {
		if (!TextUtils.isEmpty(userId)) {
			JsonMapRequest request = UserApi.requestNoChat(userId, disable,
					new NoChatResponseCallback(this, disable));
			// Queued through the application object, like the other requests in these screens.
			app.addRequest(request);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any popup that is still showing when the screen is destroyed.
		dismissPopup();
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		// Clears user data, opens login, then finishes so the settings screen is not left on the
		// back stack.
		case R.id.menu_logout:
			app.resetUserData();
			this.startActivity(new Intent(this, LoginActivity.class));
			this.finish();
			break;
		case R.id.menu_exit:
			app.exitApp();
			this.finish();
			break;
		case R.id.lt_msg_notify:
			this.startActivity(new Intent(this, MsgNotifyActivity.class));
			break;
		case R.id.lt_my_modify_pwd:
			this.startActivity(new Intent(this, ModifyPwdActivity.class));
			break;
		case R.id.lt_my_blacks:
			BlackListActivity.start(context);
			break;
		case R.id.lt_my_rating:
			// Builds a store link from this app's own package name. NEW_TASK lets the store open
			// in its own task, and the catch below covers devices with no app that handles the
			// link.
			Uri uri2 = Uri.parse("market://details?id=" + this.getPackageName());
			Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent2);
			} catch (ActivityNotFoundException e) {
				// No app on this device can open the store page.
			}
			break;
		case R.id.lt_my_suggest:
			this.startActivity(new Intent(this, SuggestActivity.class));
			break;
		case R.id.lt_agreement:
			this.startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.lt_clear_cache:
			// The themed wrapper makes the dialog use Theme_App. Clearing only happens in the
			// positive-button listener, and cancelling goes to the negative one.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(context, R.style.Theme_App));
			alertDialog
					.setMessage("\n确定要清除缓存吗？\n")
					.setPositiveButton("确定", new ClearCacheDialogListener(this))
					.setNegativeButton("取消", new MySettingDialogCancelListener(this));
			alertDialog.create().show();
			break;
		case R.id.lt_update:
			UpdateManager manager = new UpdateManager(this);
			manager.checkUpdate(true);
			break;
		// Same steps as menu_logout: reset user data, open login, finish.
		case R.id.lt_exit:
			app.resetUserData();
			this.startActivity(new Intent(this, LoginActivity.class));
			this.finish();
			break;
		}
	}

	/**
	 * Setting the field to null after dismissing means a second call, such as from onDestroy after
	 * an earlier dismiss, does nothing.
	 */
	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

}
