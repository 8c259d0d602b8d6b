package com.tormelia.nearby.company;

/**
 * Start-time changes update the label and startTime together.
 */
final class TitleChangeCallBack implements TimeSelector.TextChangeListener {
    final CompanyWriteActivity activity;

    TitleChangeCallBack(CompanyWriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTextChanged(String str) {
        activity.startTimeText.setText(str);
        activity.startTime = str;
    }
}
