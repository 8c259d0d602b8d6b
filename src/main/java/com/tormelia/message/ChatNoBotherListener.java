/*
 * Persists the do-not-disturb switch: each check change is written straight to preferences under
 * the key "no_bother" through the owning activity's context, with no other side effect.
 */
package com.tormelia.message;

import android.widget.CompoundButton;

import com.tormelia.common.util.PrefsUtil;

final class ChatNoBotherListener implements CompoundButton.OnCheckedChangeListener {
	final ChatSettingActivity activity;
	ChatNoBotherListener(final ChatSettingActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PrefsUtil.putBoolean2(activity.context, "no_bother", Boolean.valueOf(isChecked));
	}
}
