/*
 * Forwards each checked-state change of a settings switch to the activity's checkUpdate.
 */
package com.tormelia.my;

import android.widget.CompoundButton;

final class MySettingSwitchListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final MySettingActivity activity;

    MySettingSwitchListener(MySettingActivity mysettingactivity) {
        activity = mysettingactivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // The new state is passed straight through; the button itself is not used.
        activity.checkUpdate(flag);
    }
}
