/*
 * Writes a time picked in a TimePickWindow to the same start-time label and startTime field, so
 * the last pick from either window wins.
 */
package com.tormelia.nearby.company;

final class TitlePickCallBack implements TimePickWindow.OnTimeSelectedListener {
    final CompanyWriteActivity activity;
    
    TitlePickCallBack(CompanyWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSelected(String str) {
        activity.startTimeText.setText(str);
        activity.startTime = str;
    }
}
