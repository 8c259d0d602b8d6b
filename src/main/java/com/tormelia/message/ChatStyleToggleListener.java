/*
 * Routes a style switch to the activity: turning it on calls toggleNoBother and turning it off
 * calls reportUser, after logging the new state under the same tag and text as the default-style
 * listener.
 */
package com.tormelia.message;

import android.widget.CompoundButton;

import com.tormelia.common.AppLog;

final class ChatStyleToggleListener implements CompoundButton.OnCheckedChangeListener {
	final ChatSettingActivity activity;
	ChatStyleToggleListener(final ChatSettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppLog.debug("ChatSettingActivity", "Default style button, new state: " + (isChecked? "on" : "off"));
		if (isChecked) {
			activity.toggleNoBother();
		} else {
			activity.reportUser();
		}
	}
}
