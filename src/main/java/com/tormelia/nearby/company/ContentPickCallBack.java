/*
 * Writes a time picked in a TimePickWindow to the same end-time label and endTime field as the
 * date callback, so whichever pick comes last wins.
 */
package com.tormelia.nearby.company;

final class ContentPickCallBack implements TimePickWindow.OnTimeSelectedListener {
    final CompanyWriteActivity activity;
    
    ContentPickCallBack(CompanyWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSelected(String str) {
        activity.endTimeText.setText(str);
        activity.endTime = str;
    }
}
