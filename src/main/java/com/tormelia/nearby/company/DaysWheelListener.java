/*
 * Forwards each change of the days wheel to DaysPickWindow.updateDays, which re-reads the index
 * from the wheel itself rather than using the passed values.
 */
package com.tormelia.nearby.company;

import com.tormelia.plugin.wheel.OnWheelChangedListener;
import com.tormelia.plugin.wheel.WheelView;

final class DaysWheelListener implements OnWheelChangedListener {
	final DaysPickWindow daysPicker;

	DaysWheelListener(DaysPickWindow daysPicker) {
		this.daysPicker = daysPicker;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		daysPicker.updateDays(daysPicker.daysWheel);
	}
}
