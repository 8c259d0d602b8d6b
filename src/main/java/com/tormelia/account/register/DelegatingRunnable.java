/*
 * Runnable that calls initPage on the CountryPickerDialog it was built with, so page setup can be
 * handed around as a task.
 */
package com.tormelia.account.register;

final class DelegatingRunnable implements Runnable {
    final CountryPickerDialog owner;

    DelegatingRunnable(CountryPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.initPage();
    }
}
