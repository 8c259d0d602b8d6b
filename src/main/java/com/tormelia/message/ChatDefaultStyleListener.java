/*
 * Reacts to the default-style switch: when turned on it calls the activity's toggleBlack and hides
 * noChatSwitch, and when turned off it calls toggleNoChat and shows noChatSwitch again, logging
 * each new state first.
 */
package com.tormelia.message;

import android.view.View;
import android.widget.CompoundButton;

import com.tormelia.common.AppLog;

final class ChatDefaultStyleListener implements CompoundButton.OnCheckedChangeListener {
	final ChatSettingActivity activity;
	ChatDefaultStyleListener(final ChatSettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppLog.debug("ChatSettingActivity", "Default style button, new state: " + (isChecked? "on" : "off"));
		if (isChecked) {
			activity.toggleBlack();
			activity.noChatSwitch.setVisibility(View.GONE);
		} else {
			activity.toggleNoChat();
			activity.noChatSwitch.setVisibility(View.VISIBLE);
		}
	}
}
