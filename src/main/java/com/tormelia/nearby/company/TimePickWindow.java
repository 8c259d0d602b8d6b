/*
 * Shows a full-screen popup with wheels for day, hour and minute, and reports the choice as
 * month-day and time text. setupWheels fills the day wheel with date strings that have no year. It
 * positions all three wheels from a preset in MM-dd HH:mm form, or on today at 0:00 when there is
 * none. The click handler rebuilds text from the wheels and notifies the optional listener.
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
import com.tormelia.common.AppLog;
import com.tormelia.common.util.DateUtil;
import com.tormelia.plugin.wheel.ArrayWheelAdapter;
import com.tormelia.plugin.wheel.NumericWheelAdapter;
import com.tormelia.plugin.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickWindow extends PopupWindow implements View.OnClickListener {

	private WheelView dateWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private NumberAdapter hourAdapter;
	private NumberAdapter minuteAdapter;
	/**
	 * These defaults never reach the wheels, because customDate is built only after a preset has
	 * overwritten both fields.
	 */
	private int curMonth = 5;
	private int curDay = 14;
	/**
	 * Hour and minute start at 0 and change only from a parsed preset.
	 */
	private int curHour;
	private int curMinute;
	private TextView doneButton;
	private ViewFlipper viewFlipper;

	/**
	 * Must match the pattern given to listDatesBetween, because indexOfDate finds today's entry by
	 * formatting with it.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("M月 d日");// 设置日期格式
	List<String> dates;

	private View contentView;
	private ArrayWheelAdapter dateAdapter;
	private Activity activity;
	private OnTimeSelectedListener listener;
	/** 选中的日期 */
	private String selectedTime;

	private int fallbackValue = 15;
	private String[] units = { "月", "日", "时", "分" };

	public TimePickWindow(Activity context, String _selectedTime) {
		super(context);
		this.activity = context;
		this.selectedTime = _selectedTime;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.wheel_time_pick, null);
		viewFlipper = new ViewFlipper(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewFlipper.setLayoutParams(layoutParams);

		dateWheel = (WheelView) contentView.findViewById(R.id.wheel_date);
		hourWheel = (WheelView) contentView.findViewById(R.id.hour);
		minuteWheel = (WheelView) contentView.findViewById(R.id.minute);
		doneButton = (TextView) contentView.findViewById(R.id.tv_time_pick_done);
		doneButton.setOnClickListener(this);
		Calendar calendar = Calendar.getInstance();

		setupWheels();
		viewFlipper.addView(contentView);

		setContentView(viewFlipper);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		TimePickWindow.this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		update();
	}

	private void setupWheels() {
		Calendar c = Calendar.getInstance();
		Date curD = new Date();
		c.setTime(curD);
		// The range covers ten days before today through 355 days after today.
		c.add(Calendar.DATE, -10);
		Date fromD = c.getTime();
		AppLog.debug("TimePickWindow", "FromDate" + fromD);
		c.add(Calendar.DATE, 365);
		Date toD = c.getTime();
		AppLog.debug("TimePickWindow", "toD" + toD);
		dates = DateUtil.listDatesBetween(fromD, toD, "M月 d日");

		dateAdapter = new ArrayWheelAdapter(activity, dates.toArray());
		dateWheel.setViewAdapter(dateAdapter);

		String customDate = null;
		// A preset counts only if it contains a dash. It is parsed as MM-dd HH:mm, and its month
		// and day are rebuilt without padding to match M月 d日; for example, month 3 and day 5 give
		// 3月 5日.
		if (this.selectedTime != null && this.selectedTime.contains("-")) {// MM-dd HH:mm
			c.setTime(DateUtil.parseDate(this.selectedTime, "MM-dd HH:mm"));
			curMonth = c.get(Calendar.MONTH) + 1;
			curDay = c.get(Calendar.DATE);
			curHour = c.get(Calendar.HOUR_OF_DAY);
			curMinute = c.get(Calendar.MINUTE);
			Log.d("TimePickWindow", "mCurMonth==" + curMonth + ",mCurDay==" + curDay + ",mCurHour==" + curHour);

			customDate = this.curMonth + "月 " + this.curDay + "日";
		}
		// indexOfDate uses today for a null key and falls back to index 0 when the key is not
		// listed.
		dateWheel.setCurrentItem(indexOfDate(customDate));
		dateWheel.setCyclic(false);

		// The ranges start at 0, and onClick uses the wheel indexes directly as the hour and
		// minute.
		hourAdapter = new NumberAdapter(activity, 0, 23, 8);
		hourAdapter.setLabel(this.units[2]);
		hourWheel.setViewAdapter(hourAdapter);
		hourWheel.setCurrentItem(this.curHour);

		minuteAdapter = new NumberAdapter(activity, 0, 59, 0);
		minuteAdapter.setLabel(this.units[3]);
		minuteWheel.setViewAdapter(minuteAdapter);
		minuteWheel.setCurrentItem(this.curMinute);
	}

	/**
	 * get current date item index
	 */
	private int indexOfDate(String customDate) {
		if (customDate == null) {
			customDate = dateFormat.format(new Date());
		}

		// Returns the first matching entry, so if the same month-day text occurs twice in the
		// range, the earlier day wins.
		for (int i = 0; i < dates.size(); i++) {
			if (customDate.equals(dates.get(i).toString())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		dismiss();
		// The entry is split at its space and the units are stripped. With hour 9 and minute 5
		// selected, 3月 5日 becomes 3-5 9:5, with no zero padding.
		String curDS = dates.get(dateWheel.getCurrentItem());
		String[] curDS_sec = curDS.split(" ");
		String date = curDS_sec[0].replace("月", "") + "-" + curDS_sec[1].replace("日", "");
		selectedTime = date + " " + hourWheel.getCurrentItem() + ":" + minuteWheel.getCurrentItem();
		if (listener != null) {
			listener.onTimeSelected(selectedTime);
		}
	}

	public void setOnTimeSelectedListener(TimePickWindow.OnTimeSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 时间改变的监听接口
	 */
	public interface OnTimeSelectedListener {
		public void onTimeSelected(String time);
	}

	private class NumberAdapter extends NumericWheelAdapter {
		int currentItem;
		int initialValue;

		public NumberAdapter(Context context, int minValue, int maxValue, int initialValue) {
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
