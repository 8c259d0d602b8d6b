/*
 * Shows a pull-to-refresh list of places in two modes, page 0 and page 1, plus a keyword search
 * that takes priority over both. onCreate shows the cached first page if there is one, and
 * refreshes when there is none or it is stale. Pulling down restarts at pageIndex 0, pulling up
 * advances it, and requestList sends either a list request or a search request. Results come back
 * through updateDestList and showError, which fill dataList, rebuild or notify the adapter, and
 * use totalCount to decide whether pulling up is allowed.
 */
package com.tormelia.dest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.common.BaseActivity;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.services.LocationAlarm;
import com.tormelia.storage.cache.DestinationCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目的地tab：附近(page 0)或同城最热(page 1)的景点列表，下拉刷新、上拉加载更多、首页缓存和按名称搜索。
 */
public class DestActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * The number of items asked for per request, and the page size showError uses to decide
	 * whether more pages exist.
	 */
	private static final int PAGE_SIZE = 5;
	Context context;
	BaseApplication app;
	HeaderLayout tagView;
	PullToRefreshListView refreshView;
	View searchLayout;
	EditText searchEdit;
	DestinationCache historyCache;
	/** 列表类型：0 附近，1 同城最热（也是缓存类型） */
	int page = 0;
	/**
	 * When non-null, it is used instead of location as the city sent with requests and the city
	 * used for the cache.
	 */
	String cityName;
	String location;
	/**
	 * A zero-based page counter, sent as skip; it is reset on pull-down or a new search and
	 * stepped back when an append fails.
	 */
	private int pageIndex = 0;
	/**
	 * The num field of the last parsed response, used to decide whether another page exists.
	 */
	private int totalCount = 0;
	/**
	 * Non-null while a search is active, which makes requestList search instead of listing.
	 */
	private String keyword;
	private LinearLayout emptyLayout;
	private DestListAdapter adapter;
	/**
	 * The rows shown by the adapter; cleared on a fresh load and appended to on pull-up.
	 */
	final List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dest_activity);
		context = this;
		app = (BaseApplication) getApplication();
		historyCache = new DestinationCache(app);
		location = app.getLocationCityName();

		tagView = (HeaderLayout) findViewById(R.id.dest_header);
		tagView.showSwitchTitle("同城", TextUtils.isEmpty(location) ? "定位中" : location);
		tagView.nearbyText.setText("附近");
		tagView.nearbyLayout.setOnClickListener(this);
		tagView.cityLayout.setOnClickListener(this);
		tagView.rightLayout.setOnClickListener(this);
		tagView.rightLayout2.setOnClickListener(this);
		searchLayout = findViewById(R.id.lt_dest_search);
		searchEdit = (EditText) findViewById(R.id.et_dest_search);
		searchEdit.setOnEditorActionListener(new DestSearchEditorListener(this));
		emptyLayout = (LinearLayout) findViewById(R.id.lt_no_data);
		((TextView) findViewById(R.id.tv_no_data)).setText("没有景点");
		findViewById(R.id.lt_empty_reload).setOnClickListener(this);
		refreshView = (PullToRefreshListView) findViewById(R.id.dest_list);
		refreshView.setOnItemClickListener(this);
		refreshView.setOnRefreshListener(this);

		LocationAlarm.syncLocationImmediate(context, new DestLocationListener(this));
		// The cache is keyed by list type and city, the same pair a page 1 list request sends.
		String cached = historyCache.readDestination(page, cityName != null ? cityName : location);
		if (cached != null) {
			// Cached JSON is shown without appending and with fromWeb false, so a parse failure
			// shows the message 获取不到数据.
			updateDestList(cached, false, false);
		}
		// A new request is made when nothing is cached or the cache is stale, so a stale page
		// stays visible until it is replaced.
		if (cached == null || historyCache.isStale()) {
			startRefresh();
		}
	}

	private void startRefresh() {
		// Any refresh in progress is ended first, and the mode is reset so that pull-up stays off
		// until a response shows more pages exist.
		refreshView.onRefreshComplete();
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView.setRefreshing(true);
		// setRefreshing only shows the header; it calls no refresh listener
		onPullDownToRefresh(refreshView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lt_header_switch_nearby:
		case R.id.lt_header_switch_city:
			// Both tabs share one branch: the city tab gives page 1 and nearby gives 0, and
			// switching tabs ends any search.
			page = v.getId() == R.id.lt_header_switch_city ? 1 : 0;
			tagView.nearbyText.setSelected(page == 0);
			tagView.cityText.setSelected(page == 1);
			keyword = null;
			startRefresh();
			break;
		case R.id.lt_header_right:
			// The search bar is shown or hidden by a posted runnable, chosen from its current
			// visibility.
			searchLayout.post(searchLayout.getVisibility() == View.VISIBLE ? new DestHideSearchRunnable(this)
					: new DestShowSearchRunnable(this));
			break;
		case R.id.lt_header_right2:
			openMap();
			break;
		case R.id.lt_empty_reload:
			startRefresh();
			break;
		default:
			break;
		}
	}

	/** 地图：国内用高德地图，国外用网页地图；附近看周边景点，最热看同城景点 */
	private void openMap() {
		// Decided from the first row only: a country_id other than "1" picks the web map screens,
		// and an empty list picks the other screens.
		boolean overseas = !dataList.isEmpty() && !"1".equals(dataList.get(0).get("country_id"));
		Class<?> screen;
		if (page == 0) {
			screen = overseas ? WebMapNearActivity.class : MapNearDestActivity.class;
		} else {
			screen = overseas ? WebMapCityActivity.class : MapListActivity.class;
		}
		Intent intent = new Intent(context, screen);
		intent.putExtra("city", cityName != null ? cityName : location);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表有一个下拉头，行号减一
		Map<String, Object> row = dataList.get(position - 1);
		Intent intent = new Intent(context, DestDetailActivity.class);
		for (String key : new String[] { "_id", "name", "en_name", "imgUrl", "address", "reason", "country_id" }) {
			intent.putExtra(key, (String) row.get(key));
		}
		// These casts match the types updateDestList stores: Double for lat and lng, Integer for
		// total.
		intent.putExtra("lat", (Double) row.get("lat"));
		intent.putExtra("lng", (Double) row.get("lng"));
		intent.putExtra("total", (Integer) row.get("total"));
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
		// A pull-down always reloads from page 0 and replaces the list.
		pageIndex = 0;
		requestList(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
		// The counter advances before the request, and showError steps it back if the append
		// fails.
		pageIndex++;
		requestList(true);
	}

	private Map<String, Object> params() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lat", app.getLongitude());
		params.put("lng", app.getLatitude());
		params.put("limit", PAGE_SIZE);
		params.put("skip", pageIndex);
		return params;
	}

	private void requestList(boolean append) {
		// While a search is active, both pull directions page through search results instead.
		if (keyword != null) {
			requestSearch(append);
			return;
		}
		Map<String, Object> params = params();
		params.put("type", page);
		// Only the page 1 list sends a city; the nearby list sends just the coordinates from
		// params().
		if (page == 1) {
			params.put("city", cityName != null ? cityName : location);
		}
		app.addRequest(new JsonMapRequest(ApiUrls.destListUrl(), ApiUrls.buildJsonParams(new JSONObject(params)),
				new DestSearchResponseListener(this, "景点列表", append, false), new DestSearchErrorListener(this, "景点列表")), "dest");
	}

	void searchDest(String keyword) {
		// An empty keyword ends the search and returns to the normal list through startRefresh.
		this.keyword = TextUtils.isEmpty(keyword) ? null : keyword;
		pageIndex = 0;
		searchLayout.post(new DestHideSearchRunnable(this));
		if (this.keyword == null) {
			startRefresh();
			return;
		}
		requestSearch(false);
	}

	private void requestSearch(boolean append) {
		Map<String, Object> params = params();
		params.put("keyword", keyword);
		app.addRequest(new JsonMapRequest(ApiUrls.destSearchUrl(), ApiUrls.buildJsonParams(new JSONObject(params)),
				append ? new DestSearchResponseListener(this, keyword, true, true) : new DestInfoResponseListener(this),
				append ? new DestSearchErrorListener(this, keyword) : new DestErrorListener(this)), "dest");
	}

	void updateDestList(String json, boolean append, boolean fromWeb) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try {
			JSONObject result = NBSJSONObjectInstrumentation.init(json);
			// A missing num counts as 0, so no further page is offered.
			totalCount = result.optInt("num", 0);
			JSONArray list = result.optJSONArray("list");
			// A missing list gives zero rows, which empties the screen on a fresh load.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Map<String, Object> row = new HashMap<String, Object>();
				for (String key : new String[] { "_id", "name", "en_name", "address", "reason", "country_id" }) {
					row.put(key, ValueUtil.getString(item, key));
				}
				JSONObject gps = item.optJSONObject("gps");
				// A row without gps gets 0 for both coordinates, so the Double casts in
				// onItemClick still hold.
				row.put("lat", gps == null ? 0d : gps.optDouble("lat"));
				row.put("lng", gps == null ? 0d : gps.optDouble("lng"));
				// Stored as display text, so a distance of 1.5 becomes "1.5km".
				row.put("distance", item.optDouble("distance") + "km");
				row.put("total", item.optInt("total"));
				JSONArray pics = item.optJSONArray("pics");
				// Only the first URL built from the first picture is kept; an item with no
				// pictures gets a null imgUrl.
				row.put("imgUrl", pics == null || pics.length() == 0 ? null : ImageUrls.viewUrls(pics.getJSONObject(0))[0]);
				rows.add(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure keeps the current rows; the message depends on whether the JSON came
			// from the network or the cache.
			showError(fromWeb ? "网络不给力, 请求不到数据~" : "获取不到数据", append, null);
			return;
		}
		if (!append) {
			dataList.clear();
		}
		dataList.addAll(rows);
		// A fresh load always makes a new adapter, so its label follows the current mode: empty
		// for a search, 热门 for page 1, 附近 otherwise.
		if (adapter == null || !append) {
			adapter = new DestListAdapter(context, app, dataList, keyword != null ? "" : page == 1 ? "热门" : "附近");
			refreshView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// With no message, showError only updates the empty view and the pull-up mode.
		showError(null, append, null);
	}

	void showError(String msg, boolean append, Boolean hasNext) {
		// The empty view follows dataList, so when an append fails the rows already shown stay
		// visible.
		emptyLayout.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
		refreshView.onRefreshComplete();
		if (msg != null) {
			// A failed pull-up undoes its pageIndex++, so the next pull asks for the same page
			// again.
			if (append && pageIndex > 0) {
				pageIndex--;
			}
			ToastUtil.showToast(context, msg);
		}
		if (hasNext == null) {
			// Example: num 12 with pageIndex 1 gives 12 > 10, so pull-up stays on; at pageIndex 2,
			// 12 > 15 is false and only pull-down remains.
			hasNext = totalCount > (pageIndex + 1) * PAGE_SIZE;
		}
		refreshView.setMode(hasNext ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
	}
}
