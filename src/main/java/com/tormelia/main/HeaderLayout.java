/*
 * Inflates one shared header bar into this LinearLayout, keeps its child views in public fields,
 * and offers preset methods that set those views up for different screens. Both constructors run
 * init, which inflates and then binds, so every field is set before a caller reaches it. Each
 * preset changes only the views it names and never resets the others, so two presets called on the
 * same header combine their effects. Callers attach click listeners straight to the public fields,
 * for example leftLayout.
 */
package com.tormelia.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelia.R;

public class HeaderLayout extends LinearLayout {
	private LayoutInflater inflater;
	private View headerView;
	public ImageButton backButton,rightButton,rightButton2;
	public LinearLayout rightLayout, rightLayout2,leftLayout;
	public TextView titleText,cityText,nearbyText,rightText,spinnerText;
	public LinearLayout titleLayout,nearbyLayout,cityLayout,spinnerLayout;
	public RelativeLayout switchTitleLayout;
	public ImageView spinnerArrow;
	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeaderLayout(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the root's layout_ attributes from the XML, and
		// addView then gives the bar this LinearLayout's default layout parameters.
		headerView = inflater.inflate(R.layout.common_headerbar, null);
		addView(headerView);
		bindViews();
	}

	/**
	 * Looks each child up once. A missing id leaves its field null, and a view of the wrong type
	 * throws ClassCastException at the cast.
	 */
	public void bindViews() {
		backButton = (ImageButton) findHeaderView(R.id.ib_header_left);
		// The back button starts visible; the spinner and switch presets hide it again.
		backButton.setVisibility(View.VISIBLE);
		titleLayout = (LinearLayout) findHeaderView(R.id.lt_header_title);
		switchTitleLayout = (RelativeLayout)findHeaderView(R.id.lt_header_switch_title);
		titleText = (TextView) findHeaderView(R.id.tv_header_title);
		nearbyLayout = (LinearLayout)findHeaderView(R.id.lt_header_switch_nearby);
		cityLayout = (LinearLayout)findHeaderView(R.id.lt_header_switch_city);
		nearbyText = (TextView)findHeaderView(R.id.tv_header_switch_nearby);
		cityText = (TextView)findHeaderView(R.id.tv_header_switch_city);
		spinnerArrow = (ImageView)findHeaderView(R.id.iv_header_spinner_arrow);
		spinnerLayout = (LinearLayout)findHeaderView(R.id.lt_header_spinner);
		spinnerText = (TextView)findHeaderView(R.id.tv_header_spinner);
		rightButton = (ImageButton) findHeaderView(R.id.ib_header_right);
		rightButton2 = (ImageButton) findHeaderView(R.id.ib_header_right2);
		rightLayout2 = (LinearLayout) findHeaderView(R.id.lt_header_right2);
		rightText = (TextView) findHeaderView(R.id.tv_header_right);
		rightLayout = (LinearLayout) findHeaderView(R.id.lt_header_right);
		leftLayout = (LinearLayout) findHeaderView(R.id.lt_header_left);
	}

	public View findHeaderView(int id) {
		return headerView.findViewById(id);
	}
	public void setDefaultTitle(CharSequence titleName){
		// A null title keeps the text already set but still shows the title row. For example, null
		// after showSpinnerTitle leaves its fixed title in place.
		if (titleName != null) {
			titleText.setText(titleName);
		}
		titleLayout.setVisibility(View.VISIBLE);
	}
	//显示左右下拉按钮
	public void showSpinnerTitle(CharSequence spinnerName,boolean isSharedLovePage){
		spinnerLayout.setVisibility(View.VISIBLE);
		spinnerText.setText(spinnerName);
		backButton.setVisibility(View.GONE);
		rightLayout.setVisibility(View.VISIBLE);
		rightLayout2.setVisibility(View.VISIBLE);
		rightButton2.setImageResource(R.drawable.ic_write);
		// The flag picks the fixed title and the first right icon: true gives the search icon and
		// false the filter icon. The second right slot gets the write icon either way.
		if(isSharedLovePage){
			setDefaultTitle("同城");
			rightButton.setImageResource(R.drawable.ic_more_search);
		}else {
			setDefaultTitle("附近");
			rightButton.setImageResource(R.drawable.ic_nearby_filter_white);
		}
	}

	public void setTitleCity(CharSequence cityName){
		// Replaces the single title with the two-sided switch, selects its first side and gives
		// both sides fixed labels.
		backButton.setImageResource(R.drawable.ic_header_back);
		titleLayout.setVisibility(View.GONE);
		switchTitleLayout.setVisibility(View.VISIBLE);
		nearbyText.setSelected(true);
		nearbyText.setText("国内");
		cityText.setText("国外");
	}
	public void showSwitchTitle(CharSequence cityName,CharSequence spinnerName){
		spinnerLayout.setVisibility(View.VISIBLE);
		spinnerText.setText(spinnerName);
		backButton.setVisibility(View.GONE);
		// setDefaultTitle stores cityName and makes the plain title visible, so the GONE on the
		// next line must come after it to leave only the switch title showing. The first side
		// keeps its existing label.
		setDefaultTitle(cityName);
		titleLayout.setVisibility(View.GONE);
		switchTitleLayout.setVisibility(View.VISIBLE);
		nearbyText.setSelected(true);
		cityText.setText("最热");
		rightLayout.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.ic_more_search);
		rightLayout2.setVisibility(View.VISIBLE);
		rightButton2.setImageResource(R.drawable.ic_map);
	}
	public void showRightText(String name,String rightName)
	{
		backButton.setImageResource(R.drawable.ic_header_back);
		setDefaultTitle(name);
		rightLayout.setVisibility(View.VISIBLE);
		// The right slot shows text in place of the image button; an empty rightName leaves a
		// visible but blank text slot.
		rightButton.setVisibility(View.GONE);
		rightText.setText(rightName);
		rightText.setVisibility(View.VISIBLE);
	}
	public void setTitleMessage(CharSequence title) {
		setDefaultTitle(title);
		rightLayout.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.ic_message_more);
	}
	public void setTitleRemdTag(CharSequence title) {
		backButton.setImageResource(R.drawable.ic_header_back);
		setDefaultTitle(title);
		rightLayout.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.ic_nearby_filter_white);
		rightLayout2.setVisibility(View.VISIBLE);
		rightButton2.setImageResource(R.drawable.ic_write);
	}
	public void setTitleChoosePhoto(CharSequence title){
		backButton.setImageResource(R.drawable.ic_header_back);
		setDefaultTitle(title);
		rightLayout.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		rightText.setText("");
		rightText.setVisibility(View.VISIBLE);
		// This spinner icon is not cached by bindViews, so it is looked up again on every call.
		ImageView rightSpinner = (ImageView)findHeaderView(R.id.iv_title_spinner);
		rightSpinner.setVisibility(View.VISIBLE);
	}
}
