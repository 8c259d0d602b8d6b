/*
 * Lets the user pick a birthdate and hands it back to the caller as a "y-M-d" string. onCreate
 * parses the incoming "birthdate" extra, seeds the DatePicker with it (or with a date twenty years
 * back), and mirrors the same value in the text view; later picker changes go to
 * BirthdatePickerChangeListener, which is given this activity. The header's right area returns the
 * birthdate field with RESULT_OK, and any other click just goes back with no result.
 */
package com.tormelia.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.DateUtil;
import com.tormelia.main.HeaderLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择生日: 初始值为"birthdate", 确定时以"returnStr"返回 (y-M-d)
 */
public class BrithdatePickerActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * The value returned on confirm; it starts as the picker's initial date and is kept as an
	 * unpadded "y-M-d" string.
	 */
	String birthdate;
	private TextView birthdateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_birthdate_picker);
		HeaderLayout header = (HeaderLayout) findViewById(R.id.my_birthdate_header);
		header.showRightText("生日", "确定");
		header.leftLayout.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		birthdateText = (TextView) findViewById(R.id.tv_birthdate);
		Calendar calendar = Calendar.getInstance();
		Date date = DateUtil.parseDate(getIntent().getStringExtra("birthdate"));
		if (date != null) {
			calendar.setTime(date);
		} else {
			// With a missing or unparsable extra, the picker starts on today's day and month
			// twenty years ago.
			calendar.add(Calendar.YEAR, -20);
		}
		int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH), day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePicker picker = (DatePicker) findViewById(R.id.dp_birthdate);
		// Dates after the moment the screen opens cannot be chosen.
		picker.setMaxDate(System.currentTimeMillis());
		picker.init(year, month, day, new BirthdatePickerChangeListener(this));
		// Calendar months are zero-based, so one is added: 15 March 1995 has month 2 and gives
		// "1995-3-15", with no zero padding.
		birthdate = year + "-" + (month + 1) + "-" + day;
		setBirthdate(birthdate);
	}

	void setBirthdate(String birthdate) {
		birthdateText.setText(birthdate);
	}

	@Override
	public void onClick(View v) {
		// Every other clicked view, here the left header area, behaves as back and leaves no
		// result.
		if (v.getId() == R.id.lt_header_right) {
			setResult(RESULT_OK, new Intent().putExtra("returnStr", birthdate));
			finish();
		} else {
			onBackPressed();
		}
	}
}
