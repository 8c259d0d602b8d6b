/*
 * Hosts one list fragment for a tag and a city: listType 0 shows a RemdListFmt and listType 1
 * shows a CompanyListFmt. The two static launchers pass tag, city and type as extras and start the
 * screen for result, with request 1001 for type 0 and 1201 for type 1. onCreate reads the extras
 * back, builds the fragment, and hands any "resultMap" extra to a RemdListFmt. The header opens a
 * filter popup, opens a new-post screen chosen by listType, or goes back. A post made through
 * TypePickActivity comes back through onActivityResult and is added to the company list.
 */
package com.tormelia.nearby.remd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackFmtActivity;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.company.CompanyListFmt;
import com.tormelia.nearby.company.TypePickActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagDetailActivity extends SwipeBackFmtActivity implements View.OnClickListener {

	protected BaseApplication app;

	private Context context;
	private HeaderLayout header;
    String tag;
    int listType;

	private FragmentManager fragmentManager;
	Fragment contentFragment;

	private String cityId="", cityName="";
    
    /**
     * context must be an Activity because the start goes through a cast. A type other than 0 or 1
     * starts nothing.
     */
    public static void launchForTag(Context context, String cityId, String cityTitle, String tag, int type){
		Intent intent = new Intent(context, TagDetailActivity.class);
		intent.putExtra("tag", tag);
        intent.putExtra("city_id", cityId);
        intent.putExtra("city_name", cityTitle);
        intent.putExtra("type", type);
        if(type == 0) {
            ((Activity) context).startActivityForResult(intent, 1001);
        } else if(type == 1) {
            ((Activity) context).startActivityForResult(intent, 1201);
        }
    }

    /**
     * Starts the screen with the fixed tag 附近 and with sendMap attached as "resultMap". No
     * "city_id" extra is set, so cityId reads as null in onCreate.
     */
    public static void launchWithMap(Context context, HashMap<String, Object> sendMap, int type) {
    	// The "city_name" entry of sendMap is read into city_id and later sent as the "city_name"
    	// extra.
    	String city_id = ValueUtil.toTrimmedString((sendMap.get("city_name")));
		String tag = ValueUtil.toTrimmedString((sendMap.get("tags")));
		// When sendMap has no usable "city_name", the current city (app.getCityName()) is used
		// instead, or "" if that is absent.
		if(city_id==null||"".equals(city_id)) {
			BaseApplication app = BaseApplication.getInstance();
			city_id = ValueUtil.toStringOrDefault((Object) app.getCityName(), "");
		}

		Intent intent = new Intent(context, TagDetailActivity.class);
		intent.putExtra("tag", "附近");
		intent.putExtra("city_name", city_id);
		intent.putExtra("type", type);
		Bundle bundle = new Bundle();
		// sendMap travels as a Serializable HashMap, so its values must be serializable too for
		// the intent to be delivered.
		bundle.putSerializable("resultMap", sendMap);
		intent.putExtras(bundle);

		if(type == 0) {
			((Activity) context).startActivityForResult(intent, 1001);
		} else if(type == 1) {
			((Activity) context).startActivityForResult(intent, 1201);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.space_about_remd);
		context = this;
		app = (BaseApplication) getApplication();
		header  = (HeaderLayout) findViewById(R.id.space_about_remd_header);
		tag = getIntent().getStringExtra("tag");
		cityId = getIntent().getStringExtra("city_id");
		cityName = getIntent().getStringExtra("city_name");
        // When "type" is absent it defaults to 0, the RemdListFmt list.
        listType = getIntent().getIntExtra("type", 0);
		HashMap<String, Object> sendMap = (HashMap<String, Object>) getIntent().getSerializableExtra("resultMap");

		if ("附近".equals(tag)){
			header.setTitleRemdTag(tag);
		} else{
			header.setTitleRemdTag(tag);
		}

		header.leftLayout.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		header.rightLayout2.setOnClickListener(this);
		header.leftLayout.setOnClickListener(this);
		// The second right button shows only when cityName equals app.getCityName().
		if(cityName != null && cityName.equals(app.getCityName())) {
			header.rightLayout2.setVisibility(View.VISIBLE);
		} else {
			header.rightLayout2.setVisibility(View.GONE);
		}
		fragmentManager = getSupportFragmentManager();
		if(listType == 0) {
			// Only types 0 and 1 create a fragment. CompanyListFmt receives the tag converted to a
			// scope index by TagData.findScopeIndex.
			contentFragment = RemdListFmt.newInstance(cityId, cityName,tag);
		} else if(listType == 1) {
			contentFragment = CompanyListFmt.newInstance(cityId, cityName, TagData.findScopeIndex(tag));

		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.space_remd_content, contentFragment);
		transaction.commit();

		AppLog.debug("TagDetailActivity", "sendMap==" + sendMap);
		// Only a RemdListFmt receives sendMap; for a CompanyListFmt the map is not used here.
		if(sendMap != null && contentFragment != null) {
			if (contentFragment instanceof RemdListFmt)
				((RemdListFmt) contentFragment).setSendMap(sendMap);
		}
	}

	/**
	 * Only logs outState; this class writes nothing into it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		AppLog.debug("TagDetailActivity", "onSaveInstanceState outState="+ outState);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
			case R.id.lt_header_left:
			case R.id.ib_header_left:
				TagDetailActivity.super.onBackPressed();
				break;
			case R.id.lt_header_right:
				// Each tap builds a new popup and stores it in filterWindow, replacing the
				// previous one. It is shown at the bottom center of filter_layout's window.
				initFilterWindow();
				filterWindow.showAtLocation((View) findViewById(R.id.filter_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.lt_header_right2:
				// A user with no id (not logged in) is sent to login instead.
				if(!TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
					// Type 0 leaves this screen for RemdTypeActivity. Type 1 stays and waits for
					// request 1200, which onActivityResult handles.
					if (listType == 0) {
						startActivity(new Intent(this, RemdTypeActivity.class));
						finish();
					} else if (listType == 1) {
						Intent companyIntent = new Intent(this, TypePickActivity.class);
						companyIntent.putExtra("city_id", cityId);
						companyIntent.putExtra("city_name", cityName);
						startActivityForResult(companyIntent, 1200);
					}
				} else {
					DialogHelper.redirectToLogin(context);
				}
				break;
			case R.id.tv_filter_cancel:
				// The cancel text inside the popup routes here because initFilterWindow sets this
				// activity as its click listener.
				dismissWindow(filterWindow);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the companion writer's post, relayed by TypePickActivity; a writer left unsent returns no RESULT_OK
		if (requestCode == 1200 && resultCode == RESULT_OK && contentFragment instanceof CompanyListFmt)
			((CompanyListFmt) contentFragment).addLocalItem((HashMap<String, Object>) data.getSerializableExtra("resultMap"));
	}

    /**
     * The popup from the latest initFilterWindow call. It is null until the first filter tap, and
     * dismissWindow accepts null.
     */
    PopupWindow filterWindow;
	public void initFilterWindow() {
		AppLog.debug("initFilterWindow", "initFilterWindow执行了");
		final View contentView = getLayoutInflater().inflate(R.layout.nearby_filter,  null, false);

        // The popup fills the screen and takes focus. Touches on its content view go to
        // TagPopupDismissTouchListener.
        filterWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		filterWindow.setAnimationStyle(R.style.Popup_Animation_bottomPush);
		filterWindow.setFocusable(true);
		contentView.setOnTouchListener(new TagPopupDismissTouchListener(this));

		final int[] drawableIds; final String[] titles;

		// Type 0 offers five filters and type 1 offers three. drawableIds and titles are paired by
		// index, so both arrays must keep the same length.
		if(listType == 0) {
			drawableIds = new int[]{
					R.drawable.ic_filter_man, R.drawable.ic_filter_women,
					R.drawable.ic_filter_hot, R.drawable.ic_filter_recent,
					R.drawable.ic_filter_all
			};
			titles = new String[]{
					"只看男生", "只看女生", "热门",
					"最新发表", "全部"
			};
		} else if(listType == 1) {
			drawableIds = new int[]{
					R.drawable.ic_filter_man, R.drawable.ic_filter_women,
					R.drawable.ic_filter_all
			};
			titles = new String[]{
					"只看男生", "只看女生", "全部"
			};
		} else {
			drawableIds = null;
			titles = null;
		}

		// Each map describes one cell: "image" feeds iv_filter_cell and "text" feeds
		// tv_filter_cell through the SimpleAdapter below.
		List<Map<String, Object>> filterTypes = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < drawableIds.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", drawableIds[i]);
			map.put("text", titles[i]);
			filterTypes.add(map);
		}

		SimpleAdapter sa = new SimpleAdapter(this, filterTypes,
				R.layout.nearby_filter_cell, new String[] { "image", "text" },
				new int[] { R.id.iv_filter_cell, R.id.tv_filter_cell });

		GridView filterGrid = (GridView) contentView.findViewById(R.id.grid_filter);
		filterGrid.setAdapter(sa);
		// Taps on filter cells go to TagFilterItemClickListener, which is given this activity.
		filterGrid.setOnItemClickListener(new TagFilterItemClickListener(this));

		TextView cancel = (TextView) contentView.findViewById(R.id.tv_filter_cancel);
		cancel.setOnClickListener(this);
	}


	/**
	 * 关闭弹出的window
	 */
	final Boolean dismissWindow(PopupWindow popupWindow) {
		// Returns true only when a showing popup was dismissed. A null or hidden popup gives false
		// and changes nothing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

}
