/*
 * Shows a full-screen popup with a wheel of day counts from 1 to 999 and reports the choice as
 * text such as 7天. The preset text picks the starting position. Each wheel change goes through
 * DaysWheelListener into updateDays, which relabels the wheel and notifies the listener. The done
 * button dismisses the popup and sends the last value again.
 */
package com.tormelia.nearby.company;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.plugin.wheel.NumericWheelAdapter;
import com.tormelia.plugin.wheel.WheelView;

public class DaysPickWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Package-private so DaysWheelListener can pass it back into updateDays.
	 */
	WheelView daysWheel;
	private TextView doneButton;
	private ViewFlipper viewFlipper;

	private View contentView;
	private Activity activity;
	private OnDaysSelectedListener listener;
	/** 选中的天数 */
	private String daysText;
	private com.tormelia.nearby.company.DaysPickWindow.DaysAdapter daysAdapter;

	public DaysPickWindow(Activity context, String _selectedDate) {
		super(context);
		this.activity = context;
		this.daysText = _selectedDate;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.wheel_days_pick, null);
		viewFlipper = new ViewFlipper(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewFlipper.setLayoutParams(layoutParams);

		daysWheel = (WheelView) contentView.findViewById(R.id.days);

		doneButton = (TextView) contentView.findViewById(R.id.tv_days_pick_done);
		doneButton.setOnClickListener(this);

		final DaysWheelListener daysWheelListener = new DaysWheelListener(this);
		// The default of 4 applies when the preset is null, lacks 天, or does not parse once 天 is
		// removed. For example, 7天 gives 7.
		int curDay = 4;
		Log.d("DaysPickWindow", "returnStr=" + daysText);
		if (daysText != null && daysText.contains("天")) {
			daysText = daysText.replace("天", "");
			try {
				curDay = Integer.parseInt(daysText);
			} catch (Exception e) {

			}
		}

		Log.d("DaysPickWindow", "curDay=" + curDay);
		daysAdapter = new DaysAdapter(activity, 1, 999, curDay);
		daysWheel.setViewAdapter(daysAdapter);
		// The index is the value minus one because the adapter starts at 1, so 7 days sits at
		// index 6.
		daysWheel.setCurrentItem(curDay - 1);
		// This runs before the change listener and any OnDaysSelectedListener are attached, so
		// nothing is reported during construction. It also installs the adapter that carries the 天
		// label.
		updateDays(daysWheel);
		this.daysWheel.addChangingListener(daysWheelListener);

		viewFlipper.addView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setContentView(viewFlipper);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		update();
	}

	void updateDays(WheelView days) {
		Log.d("DaysPickWindow", "updateDays days.getCurrentItem()==" + days.getCurrentItem());
		// A fresh adapter is built on each change so the label stays applied. daysText comes from
		// the index; for example, index 6 becomes 7天.
		daysAdapter = new DaysAdapter(activity, 1, 999, days.getCurrentItem());
		daysAdapter.setLabel("天");
		days.setViewAdapter(daysAdapter);
		int curDays = days.getCurrentItem() + 1;
		daysText = curDays + "天";
		if (listener != null) {
			listener.onDaysSelected(daysText);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// Reports daysText as updateDays last set it, which may already have been sent while
		// scrolling.
		dismiss();
		if (listener != null) {
			listener.onDaysSelected(daysText);
		}
	}

	public void setOnDaysSelectedListener(DaysPickWindow.OnDaysSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 天数改变的监听接口
	 */
	public interface OnDaysSelectedListener {
		public void onDaysSelected(String date);
	}

	private class DaysAdapter extends NumericWheelAdapter {
		int currentItem;
		int initialValue;

		public DaysAdapter(Context context, int minValue, int maxValue, int initialValue) {
			super(context, minValue, maxValue);
			this.initialValue = initialValue;
			this.setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public CharSequence getItemText(int index) {
			// Records the index of the last item whose text the wheel asked for, which need not be
			// the selected item.
			this.currentItem = index;
			return super.getItemText(index);
		}
	}
}
