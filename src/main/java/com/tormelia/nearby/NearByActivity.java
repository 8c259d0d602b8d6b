/*
 * Runs the nearby/same-city screen: a header with a city spinner and action buttons, a ViewPager
 * fed by TabAdapter, a slide-in search bar and two popups, a filter grid and a sort dropdown. The
 * city starts as the app's located city, falls back to the city saved at login, and can then be
 * replaced by a location callback or by a pick from PickOnlineCity. Each city change goes through
 * changeCity, which updates the header title and icons and the share-list fragment. The fragments
 * are reached through getRemdFragment and getCompanyFragment, which call the adapter's getItem
 * directly and so receive its cached instances. currentTab, set by the page listener, decides
 * which fragment gets search and cancel.
 */
package com.tormelia.nearby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.account.LoginPreference;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseFragmentActivity;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.city.PickOnlineCity;
import com.tormelia.nearby.company.CompanyListFmt;
import com.tormelia.nearby.company.TypePickActivity;
import com.tormelia.nearby.remd.CityUtils;
import com.tormelia.nearby.remd.RemdListFmt;
import com.tormelia.nearby.remd.RemdTypeActivity;
import com.tormelia.services.LocationAlarm;
import com.tormelia.services.SyncLocationCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearByActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {
	public HeaderLayout header;
	Context context;
	public LinearLayout contentContainer;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;

	PopupWindow filterWindow;
	Animation inAnimation, outAnimation;
	LinearLayout searchLayout;
	EditText searchEditText;
	private TextView searchCancelView;
	/**
	 * True when CityUtils.isCity accepts cityName; it is passed to TabAdapter only once, at
	 * creation, to choose which share fragment page 0 holds.
	 */
	boolean isOnlineCity;
	/**
	 * cityId stays empty until the user picks a city in PickOnlineCity; while it is empty, the
	 * location callback may overwrite cityName.
	 */
	String cityId = "", cityName = "";
	/**
	 * Index of the selected pager page, updated in onPageSelected; search, cancel and the right2
	 * action all branch on it.
	 */
	private int currentTab = 0;
	/**
	 * Built again by initSortWindow on every show and set to null when its content is touched, so
	 * every use checks it for null first.
	 */
	PopupWindow sortWindow;// 排序 窗口

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.info("NearByActivity", "----onCreate savedInstanceState=" + savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_activity);
		context = this;
		header = (HeaderLayout) findViewById(R.id.nearby_header);
		// Located city name first; when that is null or empty, the city saved at login is used
		// instead.
		cityName = getBaseApplication().getLocationCityName();
		if (cityName == null || "".equals(cityName)) {
			cityName = LoginPreference.getInstance(this).getCityName();
		}
		// The callback can arrive after the rest of onCreate has built the pager. It only replaces
		// the city while none has been picked (cityId empty), taking the province value minus "市",
		// and then runs changeCity.
		LocationAlarm.syncLocationImmediate(this, new SyncLocationCallback() {
			@Override
			public void onLocation(Boolean result, Double latitude, Double longitude, String province,
					String city) {
				Log.d("NearByActivity", "附近，定位成功回调:" + province);
				if (!TextUtils.isEmpty(province)) {

					if (TextUtils.isEmpty(cityId)) {
						cityName = province;
						cityName = cityName.replace("市", "");
					}
					isOnlineCity = CityUtils.isCity(cityName);
					header.showSpinnerTitle(cityName, isOnlineCity);
					changeCity(null,cityName);

				}
			}
		});
		// Every "市" is removed, e.g. "杭州市" becomes "杭州", the same form the location callback
		// produces.
		if (!TextUtils.isEmpty(cityName))
			cityName = cityName.replace("市", "");
		isOnlineCity = CityUtils.isCity(cityName);
		AppLog.debug("NearByActivity", "isOnlineCite=" + isOnlineCity + "," + cityName);
		header.showSpinnerTitle(cityName, isOnlineCity);

		header.rightLayout.setOnClickListener(this);
		header.rightLayout2.setOnClickListener(this);
		header.leftLayout.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.id_pager);
		// The adapter gets the city values as they are now, with cityId still empty; later changes
		// reach the fragment through changeCity, not through the adapter.
		pagerAdapter = new TabAdapter(getSupportFragmentManager(), cityId, cityName, isOnlineCity);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(0);// 默认是第一页
		searchLayout = (LinearLayout) findViewById(R.id.lt_dest_search);
		searchEditText = (EditText) findViewById(R.id.et_dest_search);
		searchEditText.setHint("搜同城的分享");
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME search actions often come with a null event, so the null check lets either
				// the search action or an Enter key-down start the search; returning true consumes
				// the action.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					KeyboardUtils.hideSoftKeyboard(searchEditText, NearByActivity.this);
					Log.d("NearByActivity", "开始搜索：" + ValueUtil.toTrimmedString(searchEditText.getText()));
					searchCurrentTab(ValueUtil.toTrimmedString(searchEditText.getText()));
					return true;
				}
				return false;
			}
		});
		searchCancelView = (TextView) findViewById(R.id.tv_dest_search_cancle);
		searchCancelView.setOnClickListener(this);

	}

	/**
	 * Only records the selected page; the switch cases do nothing.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			currentTab = arg0;
			switch (arg0) {
			case 0:
				break;
			case 1:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppLog.debug("NearByActivity", "onSaveInstanceState outState=" + outState);
	}

	@Override
	protected void onDestroy() {
		AppLog.info("NearByActivity", "----onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		AppLog.info("NearByActivity", "----onPause");
		super.onPause();
		// Both popups, the keyboard and the search bar are closed on pause, so the screen resumes
		// with none of them open.
		dismissWindow(filterWindow);
		dismissSortWindow();
		KeyboardUtils.hideSoftKeyboard(searchEditText, context);
		searchLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		// Tapping the city spinner or the left header area opens PickOnlineCity with the current
		// name; its result comes back to onActivityResult under request code 1003.
		case R.id.lt_header_spinner:
		case R.id.lt_header_left:
			Intent intent = new Intent(this, PickOnlineCity.class);
			intent.putExtra("city_name", cityName);
			startActivityForResult(intent, 1003);
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_remain);
			break;
		case R.id.lt_header_right:
			// What the right button does depends on the header title set by changeCity: under "同城"
			// it opens the search bar, otherwise it opens the filter popup.
			if ("同城".equals(header.titleText.getText())) {
				// The bar is made INVISIBLE first so the in_from_top animation can play; only
				// after 300 ms does it become VISIBLE with focus and the soft keyboard.
				searchLayout.setVisibility(View.INVISIBLE);
				inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_top);
				searchLayout.setAnimation(inAnimation);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						searchLayout.setVisibility(View.VISIBLE);
						KeyboardUtils.showSoftKeyboard(searchEditText, context);
						searchEditText.setFocusable(true);
						searchEditText.requestFocus();
					}

				}, 300);
				// 监听ListView的滚动，让键盘消失
				if (getRemdFragment() != null && getRemdFragment().refreshListView != null)
					getRemdFragment().refreshListView.getRefreshableView().setOnTouchListener(this);
			} else {
				// 附近，过滤
				initFilterWindow();
				// A new filter window is built on every tap and shown at the bottom of the
				// filter_layout view.
				filterWindow.showAtLocation((View) findViewById(R.id.filter_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;
		case R.id.lt_header_right2:
		case R.id.ib_header_right2:
			// Both actions need a logged-in user; with an empty user id the login screen is shown
			// and nothing else happens.
			if(TextUtils.isEmpty(user.getUserId())){
				DialogHelper.redirectToLogin(context);
				break;
			}
			// Tab 0 opens the share-type picker; tab 1 opens the company type picker with the
			// current city id and name, under request code 1200.
			switch (currentTab) {
			case 0:
				// 全城的分享
				Intent popIntent = new Intent(this, RemdTypeActivity.class);
				startActivity(popIntent);
				overridePendingTransition(R.anim.push_bottom_in, 0);
				break;
			case 1:
				// 企业
				Intent intent2 = new Intent(this, TypePickActivity.class);
				intent2.putExtra("city_id", cityId);
				intent2.putExtra("city_name", cityName);
				startActivityForResult(intent2, 1200);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				break;
			}

			break;
		// Reverses the opening sequence: the out animation plays and the bar is hidden with the
		// keyboard 300 ms later, while the current tab's fragment drops its search at once.
		case R.id.tv_dest_search_cancle:
			outAnimation = AnimationUtils.loadAnimation(context, R.anim.out_from_top);
			searchLayout.setAnimation(outAnimation);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					searchLayout.setVisibility(View.GONE);
					KeyboardUtils.hideSoftKeyboard(searchEditText, context);
				}

			}, 300);
			if (currentTab == 0)
				getRemdFragment().cancelSearch();
			else if (currentTab == 1)
				getCompanyFragment().cancelSearch();

			break;
		case R.id.tv_filter_cancel:
			// 附近，分享列表过滤
			dismissWindow(filterWindow);
			break;
		// Hot and newest exclude each other; sortByHot records the choice so that the next
		// initSortWindow marks the matching row as selected.
		case R.id.remd_sort_hot:
			getRemdFragment().sort("1",null);
			dismissSortWindow();
			sortByHot = true;
			break;
		case R.id.remd_sort_new:
			getRemdFragment().sort(null,"1");
			dismissSortWindow();
			sortByHot = false;
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when the window exists and is showing, so a null window is accepted.
	 */
	private Boolean dismissWindow(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * Each call builds a full-screen window and replaces filterWindow; touching its content area
	 * dismisses the window and clears the field.
	 */
	public void initFilterWindow() {
		AppLog.debug("initFilterWindow", "initFilterWindow执行了");
		View contentView = getLayoutInflater().inflate(R.layout.nearby_filter, null, false);
		filterWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		filterWindow.setAnimationStyle(R.style.Popup_Animation_bottomPush);
		// 使其聚集
		filterWindow.setFocusable(true);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NBSEventTrace.onTouchEvent(v, event);
				if (filterWindow != null && filterWindow.isShowing()) {
					filterWindow.dismiss();
					filterWindow = null;
				}
				return false;
			}
		});
		/******************************* 自定义列表选项窗口 *************************************/
		int imageIds[] = { R.drawable.ic_filter_man, R.drawable.ic_filter_women, R.drawable.ic_filter_hot,
				R.drawable.ic_filter_recent, R.drawable.ic_filter_all };
		// Icons and labels pair up by index, and the grid positions handled below follow this
		// order: men only, women only, hot, newest, all.
		String texts[] = { "只看男生", "只看女生", "热门", "最新发表", "全部" };
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < imageIds.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", imageIds[i]); // 存入图像ID
			map.put("text", texts[i]); // 存入文本数据
			dataList.add(map);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, dataList, R.layout.nearby_filter_cell, new String[] {
				"image", "text" }, new int[] { R.id.iv_filter_cell, R.id.tv_filter_cell });
		GridView grid_filter = (GridView) contentView.findViewById(R.id.grid_filter);
		grid_filter.setAdapter(simpleAdapter);
		grid_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
				AppLog.debug("NearByActivity", "filter grid onItemClick position" + postion);
				// Each choice applies a filter to the share fragment in "附近" mode. Positions 0 and
				// 1 pass "0" or "1" as the third argument, 2 and 3 pass "1" as the first or the
				// second, and 4 passes null for all three.
				switch (postion) {
				case 0:
					// 只看男生
					getRemdFragment().filter(null, null, "0", "附近");
					dismissWindow(filterWindow);
					break;
				case 1:
					// 只看女生
					getRemdFragment().filter(null, null, "1", "附近");
					dismissWindow(filterWindow);
					break;
				case 2:
					// 只看热门 热度降序
					getRemdFragment().filter("1", null, null, "附近");
					dismissWindow(filterWindow);
					break;
				case 3:
					// 最新发表时间降序
					getRemdFragment().filter(null, "1", null, "附近");
					dismissWindow(filterWindow);
					break;
				case 4:
					// 全部
					getRemdFragment().filter(null, null, null, "附近");
					dismissWindow(filterWindow);
					break;

				default:
					break;
				}
			}
		});
		/********************************* 列表选项窗口 *****************************************/
		TextView cancelText = (TextView) contentView.findViewById(R.id.tv_filter_cancel);
		// The cancel text routes to this activity's onClick, case tv_filter_cancel, which closes
		// the window.
		cancelText.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1003:
			// Only a confirmed pick changes the city; the returned city_id fills cityId, which
			// also stops the location callback from replacing the choice later.
			if (resultCode == Activity.RESULT_OK) {
				cityName = data.getStringExtra("city_name");
				cityId = data.getStringExtra("city_id");
				changeCity(cityId, cityName);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * cityName、cityId 变化后
	 * @param cityId 有可能为空，也就是用cityName
	 * @param cityName 市名称
	 */
	final void changeCity(String cityId, String cityName) {
		// An empty name leaves everything as it is.
		if (!TextUtils.isEmpty(cityName)) {
			// A city other than the located one shows "同城", hides the second right button and
			// marks the fragment online; unlike the other branch, this one does not call reload.
			if (!cityName.equals(getBaseApplication().getLocationCityName())) {
				// 如果选择的城市不是当前所在的城市
				header.titleText.setText("同城");
				header.rightLayout2.setVisibility(View.GONE);
				getRemdFragment().listType = 1;
				getRemdFragment().setOnline(true);// 重置是否在线，便于刷新
			} else {
				header.rightLayout2.setVisibility(View.VISIBLE);
				// For the located city the title depends on CityUtils.isCity: a listed city gives
				// "同城" with listType 1 and online false, and any other city gives "附近" with
				// listType 0.
				if (CityUtils.isCity(cityName)) {
					// 是官方定位城市，标题设置成“同城”
					getRemdFragment().setOnline(false);// 重置是否在线，便于刷新
					header.titleText.setText("同城");
					// 广场
					getRemdFragment().listType = 1;

				} else {
					AppLog.debug("NearByActivity", "changeCity 附近");
					// 否则标题为“附近”
					header.titleText.setText("附近");
					// 自由
					getRemdFragment().listType = 0;
				}
				getRemdFragment().setCity(cityId, cityName);
				getRemdFragment().reload();

			}
			header.spinnerText.setText(cityName);
			// The right icon follows the title just set: the filter icon for "附近", the search icon
			// otherwise, which matches what onClick does for lt_header_right.
			if ("附近".equals(header.titleText.getText())) {
				header.rightButton.setImageResource(R.drawable.ic_nearby_filter_white);
			} else {
				header.rightButton.setImageResource(R.drawable.ic_more_search);
			}

			// In the located-city branch setCity also runs before reload(), so the reload uses the
			// new city.
			getRemdFragment().setCity(cityId, cityName);

		}
	}

	/** 上一次按返回键的时间 */
	long touchTime = 0;

	/** 设置两次点击间隔时间 */
	long waitTime = 2000;

	@Override
	public void onBackPressed() {
		// Leaving takes two back presses within waitTime (2000 ms). A press at 10000 ms shows the
		// toast and stores 10000; a second press at 11500 ms (gap 1500) stops location and
		// finishes, while one at 12500 ms (gap 2500) only shows the toast again.
		long currentTime = System.currentTimeMillis();
		AppLog.debug("NearByActivity", "onBackPressed,touchTime=" + touchTime + " currentTime=" + currentTime);
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			// 释放定位资源
			AppLog.debug("NearByActivity", "mLocationClient stop ");
			getBaseApplication().stopLocation();
			finish();
		}
	}

	/**
	 * Calls the adapter's getItem(0) directly, which returns the adapter's cached online or
	 * offline share fragment and creates it on the first call.
	 */
	public RemdListFmt getRemdFragment() {
		RemdListFmt f = (RemdListFmt) pagerAdapter.getItem(0);
		AppLog.debug("NearByActivity", "getRemdFmt()=" + f);
		return f;
	}

	/**
	 * getItem(1) creates the company fragment on the first call even though the adapter's count is
	 * 1, so the pager never shows it as a page.
	 */
	public CompanyListFmt getCompanyFragment() {
		return (CompanyListFmt) pagerAdapter.getItem(1);
	}

	/**
	 * A tab other than 0 or 1 ignores the search.
	 */
	private void searchCurrentTab(String searchText) {
		if (currentTab == 0) {
			getRemdFragment().search(searchText);
		} else if (currentTab == 1) {
			getCompanyFragment().search(searchText);
		}
	}

	/**
	 * Set on the share list's view: touching anything but the search field hides the keyboard, and
	 * every touch closes the sort popup; returning false leaves the list's own touch handling as
	 * it is.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NBSEventTrace.onTouchEvent(v, event);
		AppLog.debug("NearByActivity", "onTouch view.id" + v);
		if (v.getId() == R.id.et_dest_search) {
			KeyboardUtils.showSoftKeyboard(searchEditText, context);
		} else {
			KeyboardUtils.hideSoftKeyboard(searchEditText, context);
		}
		dismissSortWindow();
		return false;
	}

	/********************************************************************** 排序开关 */
	public void initSortWindow() {
		// 初始化窗口
		View view = LayoutInflater.from(context).inflate(R.layout.nearby_remd_sort, null);
		// 130 dp converted to pixels for the current screen density, e.g. 260 px at density 2.0.
		int popWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources()
				.getDisplayMetrics());
		sortWindow = new PopupWindow(view, popWidth, LayoutParams.WRAP_CONTENT);

		sortWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
		// 在contentview ontouchevent下拉消失
		view.setOnTouchListener(new View.OnTouchListener() {
			// Touching the dropdown's background dismisses it and clears sortWindow, so the next
			// showSortWindow builds a new one.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NBSEventTrace.onTouchEvent(v, event);
				if (sortWindow != null && sortWindow.isShowing()) {
					sortWindow.dismiss();
					sortWindow = null;
				}
				return false;
			}
		});

		// 点击事件
		LinearLayout hot = (LinearLayout) view.findViewById(R.id.remd_sort_hot);
		LinearLayout nw = (LinearLayout) view.findViewById(R.id.remd_sort_new);
		// Exactly one row is marked selected, taken from sortByHot, which starts as true.
		hot.setSelected(sortByHot);
		nw.setSelected(!sortByHot);
		hot.setOnClickListener(this);
		nw.setOnClickListener(this);

		
	}
	boolean sortByHot = true;//默认按热度
	private View sortAnchor;
	/**
	 * 下拉“排序”
	 * 
	 * @param v
	 */
	public void showSortWindow(View v) {
		// Works as a toggle: when no window exists or it is hidden, one is built and dropped 5 px
		// below v; otherwise the open one is dismissed.
		sortAnchor = v;
		if (sortWindow == null || !sortWindow.isShowing()) {
			initSortWindow();
			sortWindow.showAsDropDown(v, 0, 5);
			if (sortAnchor != null) {
				// The anchor must be a LinearLayout; when its first child is an ImageView, that
				// child is rotated with sort_rotate and kept in its end state, and
				// dismissSortWindow turns it back with sort_rotate_asc.
				View up = ((LinearLayout) sortAnchor).getChildAt(0);
				if (up != null && up instanceof ImageView) {
					Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.sort_rotate);
					rotateAnimation.setFillAfter(true);
					up.startAnimation(rotateAnimation);

				}
			}
		
			// 监听ListView的滚动，让键盘消失
			if (getRemdFragment() != null && getRemdFragment().refreshListView != null)
				getRemdFragment().refreshListView.getRefreshableView().setOnTouchListener(this);
		} else {
			dismissSortWindow();
		}
	}

	/**
	 * 取消 排序 窗口
	 */
	public Boolean dismissSortWindow() {
		// Returns true only when a window was actually closed, and only then rotates the anchor's
		// arrow back.
		if (sortWindow != null && sortWindow.isShowing()) {
			sortWindow.dismiss();
			if (sortAnchor != null) {
				View up = ((LinearLayout) sortAnchor).getChildAt(0);
				if (up != null && up instanceof ImageView) {
					Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.sort_rotate_asc);
					rotateAnimation.setFillAfter(true);
					up.startAnimation(rotateAnimation);
				}
			}
			return true;
		}
		return false;
	}
}
