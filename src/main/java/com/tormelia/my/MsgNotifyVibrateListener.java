/*
 * Stores the vibrate switch state in preferences under "is_vibrate" whenever it is toggled.
 */
package com.tormelia.my;

import android.widget.CompoundButton;

final class MsgNotifyVibrateListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final MsgNotifyActivity activity;

    MsgNotifyVibrateListener(MsgNotifyActivity msgnotifyactivity) {
        activity = msgnotifyactivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // The value is saved locally at once; nothing is sent to a server.
        com.tormelia.common.util.PrefsUtil.putBoolean2(activity.context, "is_vibrate", Boolean.valueOf(flag));
    }
}
