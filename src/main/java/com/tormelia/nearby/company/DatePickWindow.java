/*
 * Shows a full-screen popup with one date wheel and a done button, and reports the picked day to a
 * listener as yyyy-MM-dd text. The constructor inflates the layout, fills the wheel from a
 * generated list of date strings and positions it on the given date. The click handler turns the
 * wheel entry back into a date and notifies the listener.
 */
package com.tormelia.nearby.company;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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
import com.tormelia.plugin.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickWindow extends PopupWindow implements View.OnClickListener {

	private WheelView dateWheel;
	private TextView doneButton;
	private ViewFlipper viewFlipper;
	/**
	 * Must match the pattern passed to listDatesBetween. indexOfDate formats with it to find a
	 * wheel entry, and onClick parses wheel entries with it.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年 MM月 dd日");// 设置日期格式
	List<String> dates;

	private View contentView;
	private ArrayWheelAdapter dateAdapter;
	private Activity activity;
	private DatePickWindow.OnDateSelectedListener listener;
	/** 选中的日期 */
	private String selectedDate;

	public DatePickWindow(Activity context, String _selectedDate) {
		super(context);
		this.activity = context;
		this.selectedDate = _selectedDate;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.wheel_date_pick, null);
		viewFlipper = new ViewFlipper(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewFlipper.setLayoutParams(layoutParams);

		dateWheel = (WheelView) contentView.findViewById(R.id.wheel_date);

		doneButton = (TextView) contentView.findViewById(R.id.tv_date_pick_done);
		doneButton.setOnClickListener(this);

		setupWheels();
		viewFlipper.addView(contentView);

		setContentView(viewFlipper);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		DatePickWindow.this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		update();
	}

	private void setupWheels() {

		Calendar c = Calendar.getInstance();
		Date curD = new Date();
		c.setTime(curD);
		// The range starts ten days before today and ends 365 days after that start, which is 355
		// days past today. The wheel therefore offers ten earlier days before today's entry.
		c.add(Calendar.DATE, -10);
		Date fromD = c.getTime();
		AppLog.debug("DatePickWindow", "FromDate" + fromD);
		c.add(Calendar.DATE, 365);
		Date toD = c.getTime();
		AppLog.debug("DatePickWindow", "toD" + toD);
		dates = DateUtil.listDatesBetween(fromD, toD, "yyyy年 MM月 dd日");
		dateAdapter = new ArrayWheelAdapter(activity, dates.toArray());
		dateWheel.setViewAdapter(dateAdapter);
		Date showD = null;
		// With no preset the wheel opens on today. An unparseable preset leaves showD null, which
		// indexOfDate also treats as today.
		if (TextUtils.isEmpty(selectedDate)) {
			showD = new Date();
		} else {
			try {
				showD = new SimpleDateFormat("yyyy-MM-dd").parse(selectedDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		dateWheel.setCurrentItem(indexOfDate(showD));
		dateWheel.setCyclic(false);

	}

	/**
	 * get current date item index
	 */
	private int indexOfDate(Date curD) {
		if (curD == null) {
			curD = new Date();
		}

		// A null date has already become today. The first entry equal to its formatted text is
		// returned, and a date outside the listed range falls back to index 0, the earliest day.
		String curDS = sdf.format(curD);
		for (int i = 0; i < dates.size(); i++) {
			if (curDS.equals(dates.get(i).toString())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		dismiss();
		String curDS = dates.get(dateWheel.getCurrentItem());
		// This local sdf shadows the field: this.sdf parses the wheel text in display form, and
		// the local one writes yyyy-MM-dd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// If parsing fails, selectedDate keeps its earlier value, and the listener below still
		// receives that value.
		try {
			Date curD = this.sdf.parse(curDS);
			selectedDate = sdf.format(curD);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		AppLog.debug("DatePickWindow", "onClick" + dateWheel.getCurrentItem() + "," + selectedDate);
		if (listener != null) {
			listener.onDateSelected(selectedDate);
		}
	}

	public void setOnDateSelectedListener(DatePickWindow.OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 所选日期改变的监听接口
	 */
	public interface OnDateSelectedListener {
		public void onDateSelected(String date);
	}
}
