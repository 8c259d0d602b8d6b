package com.tormelia.nearby.company;

/**
 * A picked start time updates the label and startTime together.
 */
final class TitlePickCallBack implements TimePickPanel.TextPickListener {
    final CompanyWriteActivity activity;
    
    TitlePickCallBack(CompanyWriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextPicked(String str) {
        activity.startTimeText.setText(str);
        activity.startTime = str;
    }
}
