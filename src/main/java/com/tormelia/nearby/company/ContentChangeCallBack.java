/*
 * Writes a date picked in a DatePickWindow to the activity's end-time label and to its endTime
 * field, keeping the two the same.
 */
package com.tormelia.nearby.company;

final class ContentChangeCallBack implements DatePickWindow.OnDateSelectedListener {
    final CompanyWriteActivity activity;

    ContentChangeCallBack(CompanyWriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDateSelected(String str) {
        activity.endTimeText.setText(str);
        activity.endTime = str;
    }
}
