package com.tormelia.nearby.company;

/**
 * A picked end time updates the label and endTime together.
 */
final class ContentPickCallBack implements TimePickPanel.TextPickListener {
    final CompanyWriteActivity activity;
    
    ContentPickCallBack(CompanyWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextPicked(String str) {
        activity.endTimeText.setText(str);
        activity.endTime = str;
    }
}
