/*
 * Shows two switches for message sound and vibration, restored from the "is_sound" and
 * "is_vibrate" preferences, both of which default to on when unset. Each switch reports its
 * changes to its own listener, and each listener receives this activity.
 */
package com.tormelia.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.plugin.switchbutton.SwitchButton;

/**
 * 消息提醒
 * 
 */
public class MsgNotifyActivity extends SwipeBackActivity implements
		OnClickListener {

	private HeaderLayout header;
	private BaseApplication app;
	Context context;
	private SwitchButton soundSwitch;
	private SwitchButton vibrateSwitch;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.my_msg_notify);
		this.app = (BaseApplication) this.getApplication();
		header = (HeaderLayout) findViewById(R.id.my_header);
		header.showRightText("消息提醒设置", "");
		this.header.leftLayout.setOnClickListener(this);

		this.context = this;
		soundSwitch = (SwitchButton) findViewById(R.id.sb_sound);
		// The state is restored before the listener is attached, so setting the saved value here
		// does not fire the listener.
		boolean isSound = PrefsUtil.getBoolean2(context, "is_sound", true);
		if (isSound) {
			soundSwitch.setChecked(true);
		}
		soundSwitch.setOnCheckedChangeListener(new MsgNotifySoundListener(this));

		vibrateSwitch = (SwitchButton) findViewById(R.id.sb_vibrate);
		boolean isVibrate = PrefsUtil.getBoolean2(context, "is_vibrate", true);
		if (isVibrate) {
			vibrateSwitch.setChecked(true);
		}
		vibrateSwitch
				.setOnCheckedChangeListener(new MsgNotifyVibrateListener(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		// Only the header's left layout is given this listener, so this is the one case handled.
		case R.id.lt_header_left:
			super.onBackPressed();
			break;
		}
	}

}
