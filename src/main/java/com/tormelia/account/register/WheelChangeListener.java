/*
 * Wheel listener that, on any change of a wheel it is attached to, asks BirthdatePickerPopup to
 * recompute the day wheel, passing the year, month and day wheels whichever one moved.
 */
package com.tormelia.account.register;

import com.tormelia.plugin.wheel.OnWheelChangedListener;
import com.tormelia.plugin.wheel.WheelView;

final class WheelChangeListener implements OnWheelChangedListener {
    final BirthdatePickerPopup owner;

    WheelChangeListener(BirthdatePickerPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        owner.updateDayWheel(owner.yearWheel, owner.monthWheel, owner.dayWheel);
    }
}
