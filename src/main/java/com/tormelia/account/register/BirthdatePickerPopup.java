/*
 * A bottom popup with year, month and day wheels for picking a birth date, seeded from a
 * "year-month-day" string. The constructor parses that string into wheel indexes, fills the
 * wheels, then calls updateDayWheel so the day wheel matches the chosen month's length. The same
 * WheelChangeListener is registered on all three wheels. updateDayWheel rebuilds the day adapter
 * and stores the result in selectedDate, which the done button passes to the DateChangeListener
 * after dismissing.
 */
package com.tormelia.account.register;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.plugin.wheel.NumericWheelAdapter;
import com.tormelia.plugin.wheel.WheelView;

import java.util.Calendar;

public class BirthdatePickerPopup extends PopupWindow implements View.OnClickListener{
	
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;

	private TextView doneButton;

	private View contentView;
	private Activity activity;
	private ViewFlipper viewFlipper;
	private WheelDateAdapter yearAdapter;
	private WheelDateAdapter monthAdapter;
	private WheelDateAdapter dayAdapter;
	/**
	 * Wheel indexes used when no date is given: year index 80 (20 years before the current year),
	 * month index 5 (June) and day index 14 (the 15th).
	 */
	private int yearOffset = 80;
	private int monthIndex = 5;
	private int dayIndex = 14;
	private DateChangeListener listener;
	private String selectedDate;
	
	public BirthdatePickerPopup(Activity context, String date){
		super(context);
		activity = context;
		selectedDate = date;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.wheel_birthdate_pick, null);
		viewFlipper = new ViewFlipper(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		viewFlipper.setLayoutParams(params);
		yearWheel = (WheelView) contentView.findViewById(R.id.year);
		monthWheel = (WheelView) contentView.findViewById(R.id.month);
		dayWheel = (WheelView) contentView.findViewById(R.id.day);
		doneButton = (TextView) contentView.findViewById(R.id.tv_date_pick_done);
		doneButton.setOnClickListener(this);
		
		Calendar calendar = Calendar.getInstance();
		WheelChangeListener changeCallback = new WheelChangeListener(this);
		int currentYear = calendar.get(Calendar.YEAR);
		// Each part becomes a zero-based wheel index. The year wheel starts 100 years back, so
		// index = 100 - (currentYear - year): a year 30 before the current one becomes index 70.
		if(date != null && date.contains("-")){
			String[] ymd = date.split("-");
			yearOffset = 100 - (currentYear - Integer.parseInt(ymd[0]));
			monthIndex = Integer.parseInt(ymd[1]) - 1;
			dayIndex = Integer.parseInt(ymd[2]) - 1;
		}
		// dateLabels must be loaded before any adapter or updateDayWheel reads it; entries 0, 1
		// and 2 label year, month and day.
		dateLabels = context.getResources().getStringArray(R.array.date);
		monthAdapter = new WheelDateAdapter(context, 1, 12, 5);
		monthAdapter.setLabel(dateLabels[1]);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(monthIndex);
		monthWheel.addChangingListener(changeCallback);

		// Years run from 100 to 10 years before now, which is 91 entries.
		yearAdapter = new WheelDateAdapter(context, currentYear - 100, currentYear - 10, 75);
		yearAdapter.setLabel(dateLabels[0]);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(yearOffset);
		yearWheel.addChangingListener(changeCallback);
		yearWheel.setCyclic(false);

		// The first call installs a day adapter sized for the chosen month so dayIndex can be
		// applied. The second call clamps that day to the month length and records selectedDate.
		// listener is still null here, so no callback fires during construction.
		updateDayWheel(yearWheel, monthWheel, dayWheel);
		dayWheel.setCurrentItem(dayIndex);
		updateDayWheel(yearWheel, monthWheel, dayWheel);
		dayWheel.addChangingListener(changeCallback);
		
		viewFlipper.addView(contentView);
		setContentView(viewFlipper);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		update();
	}

	/**
	 * Month length comes from getActualMaximum. A day that fits is kept, otherwise it moves to the
	 * last day, so day 31 in a 28-day February becomes 28. selectedDate is not zero-padded: March
	 * 7 gives "year-3-7".
	 */
	final void updateDayWheel(WheelView year, WheelView month, WheelView day) {
		Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);
		int currentDay = c.get(Calendar.DAY_OF_MONTH);
		// the year wheel starts 100 years before the current year
		int selectedYear = currentYear - 100 + year.getCurrentItem();

		// start from the 1st so that a shorter month does not roll over
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, selectedYear);
		c.set(Calendar.MONTH, month.getCurrentItem());

		int dayCount = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayAdapter = new WheelDateAdapter(activity, 1, dayCount, currentDay - 1);
		dayAdapter.setLabel(dateLabels[2]);
		day.setViewAdapter(dayAdapter);
		int curDay = Math.min(dayCount, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		selectedDate = selectedYear + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem()+1);
		if(listener != null){
			listener.onDateChanged(selectedDate);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, then hands the last stored date to the listener, if one is set.
		NBSEventTrace.onClickEvent(v);
		dismiss();
		if(listener != null){
			listener.onDateChanged(selectedDate);
		}
	}
	
	private String[] dateLabels;

	private class WheelDateAdapter extends NumericWheelAdapter {
		int currentValue;
		int selectedIndex;
		public WheelDateAdapter(Context context, int minValue, int maxValue, int selected) {
			super(context, minValue, maxValue);
			selectedIndex = selected;
			setTextSize(24);
		}
		@Override
		protected void configureTextView(TextView itemView) {
			super.configureTextView(itemView);
			itemView.setTypeface(Typeface.SANS_SERIF);
		}
		@Override
		public CharSequence getItemText(int index) {
			currentValue = index;
			return super.getItemText(index);
		}
	}
	
	public interface DateChangeListener{
		void onDateChanged(String date);
	}

	public void setOnDateChangedListener(DateChangeListener dc) {
		this.listener = dc;
	}
}
