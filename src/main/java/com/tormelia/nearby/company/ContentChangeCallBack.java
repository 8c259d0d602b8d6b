package com.tormelia.nearby.company;

/**
 * End-time changes update the label and endTime together.
 */
final class ContentChangeCallBack implements TimeSelector.TextChangeListener {
    final CompanyWriteActivity activity;

    ContentChangeCallBack(CompanyWriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTextChanged(String str) {
        activity.endTimeText.setText(str);
        activity.endTime = str;
    }
}
