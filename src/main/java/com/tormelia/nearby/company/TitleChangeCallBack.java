/*
 * Writes a date picked in a DatePickWindow to the start-time label and the startTime field,
 * keeping the two the same.
 */
package com.tormelia.nearby.company;

final class TitleChangeCallBack implements DatePickWindow.OnDateSelectedListener {
    final CompanyWriteActivity activity;

    TitleChangeCallBack(CompanyWriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDateSelected(String str) {
        activity.startTimeText.setText(str);
        activity.startTime = str;
    }
}
