/*
 * Stores the sound switch state in preferences under "is_sound" each time it changes.
 */
package com.tormelia.my;

import android.widget.CompoundButton;

final class MsgNotifySoundListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final MsgNotifyActivity activity;

    MsgNotifySoundListener(MsgNotifyActivity msgnotifyactivity) {
        activity = msgnotifyactivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // The value is written on every toggle, with no server call and no other state touched.
        com.tormelia.common.util.PrefsUtil.putBoolean2(activity.context, "is_sound", Boolean.valueOf(flag));
    }
}
