/*
 * Receives the text picked in a DaysPickWindow and writes it both to the activity's days label and
 * to daysValue, so the shown text and stored value match.
 */
package com.tormelia.nearby.company;

final class AddressChangeCallBack implements DaysPickWindow.OnDaysSelectedListener {
    final CompanyWriteActivity activity;

    AddressChangeCallBack(CompanyWriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDaysSelected(String str) {
        activity.daysText.setText(str);
        activity.daysValue = str;
    }
}
