/*
 * Receives a date chosen in BirthdatePickerPopup, shows it in the activity's birthdate field,
 * stores it as the birthdate value, and re-evaluates the submit state.
 */
package com.tormelia.account.register;

final class RegistResultCallback implements BirthdatePickerPopup.DateChangeListener {
    final RegistCompleteActivity activity;

    RegistResultCallback(RegistCompleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateChanged(String date) {
        activity.birthdateText.setText(date);
        activity.birthdate = date;
        activity.updateSubmitState();
    }
}
