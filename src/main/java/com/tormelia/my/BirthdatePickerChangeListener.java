/*
 * Keeps the activity's birthdate text in step with a date picker. Each change builds a
 * year-month-day string and hands it back to the activity.
 */
package com.tormelia.my;

import android.widget.DatePicker;

final class BirthdatePickerChangeListener implements android.widget.DatePicker.OnDateChangedListener {
    final BrithdatePickerActivity activity;

    BirthdatePickerChangeListener(BrithdatePickerActivity brithdatepickeractivity) {
        activity = brithdatepickeractivity;
    }

    @Override
    public void onDateChanged(DatePicker datepicker, int i, int j, int k)
    {
        // DatePicker months are zero-based
        activity.birthdate = (new StringBuilder()).append(i).append("-").append(j + 1).append("-").append(k).toString();
        activity.setBirthdate(activity.birthdate);
    }
}
