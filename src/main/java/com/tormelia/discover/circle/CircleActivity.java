/*
 * Shows the current user's circle feed in a pull-to-refresh list. On create it shows cached JSON
 * stored under the user id, and requests fresh data when there is no cache or the cache reports
 * itself stale. Requests post the params map; replies reach CircleResponseListener or
 * CircleErrorListener, which call parseList and showResult back on this activity. Pull-down resets
 * to page 0 and replaces the rows, while pull-up increases skip and appends rows. A tap opens a
 * detail screen chosen by obj_type, and a long press opens a popup menu whose items act on
 * selectedPosition.
 */
package com.tormelia.discover.circle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.api.CompanyApi;
import com.tormelia.api.RecommendRequest;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.dialog.DialogHelper;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.company.CompanyDetailActivity;
import com.tormelia.nearby.remd.RemdDetailActivity;
import com.tormelia.storage.cache.MyspaceCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleActivity extends SwipeBackActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	static final String TAG = "CircleActivity";
	protected BaseApplication app;
	private PullToRefreshListView listView;
	private CircleListAdapter adapter;

	/**
	 * Package-visible because CircleResponseListener writes each first-page response back under
	 * this same key.
	 */
	MyspaceCache cache;
	String cacheKey;

	private LinearLayout emptyLayout;
	private LinearLayout reloadLayout;
	private HeaderLayout header;

	public HashMap<String, Object> params = new HashMap<String, Object>();
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

	/**
	 * skip is sent as a page number (pageIndex), not as an item offset. totalCount comes from the
	 * response's "num" and lets showResult decide whether more pages exist.
	 */
	private final Integer pageSize = 20;
	private Integer pageIndex = 0;
	Integer totalCount = 0;
	/**
	 * Holds the dataList index of the long-pressed row, that is, the list position minus one; a
	 * negative value means no row applies.
	 */
	private int selectedPosition;
	PopupWindow popupWindow;
	private Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dest_activity);

		// cacheKey must be set before loadCache reads it.
		cacheKey = this.getBaseApplication().getCurrentUserId();
		app = ((BaseApplication) super.getApplication());

		cache = new MyspaceCache(app);

		initViews();
		resetParams();
		// A cache hit builds the adapter through parseList, so cached rows appear at once, and a
		// refresh follows only when the cache is stale.
		if (!loadCache()) {
			startRefresh();
		} else {
			if (cache.isStale()) {
				this.startRefresh();
			}
		}

	}

	private void initViews() {
		loadingDialog = DialogHelper.createDialog(getContext());
		// The loading dialog is dismissed only in showResult, so every request path must end
		// there.
		DialogHelper.showDialog(loadingDialog);
		header = (HeaderLayout) findViewById(R.id.dest_header);
		header.showRightText("朋友圈", "");
		header.leftLayout.setOnClickListener(this);
		// empty page
		emptyLayout = (LinearLayout) findViewById(R.id.lt_no_data);

		final TextView text = (TextView) findViewById(R.id.tv_no_data);
		text.setText("关注好友，一起分享～");

		reloadLayout = (LinearLayout) findViewById(R.id.lt_empty_reload);
		reloadLayout.setOnClickListener(this);
		// list
		listView = (PullToRefreshListView) findViewById(R.id.dest_list);
		listView.setOnItemClickListener(this);
		ListView refreshView = listView.getRefreshableView();
		refreshView.setOnItemLongClickListener(this);
		listView.setOnRefreshListener(this);
	}

	void resetParams() {
		params.clear();

		params.put("lat", getBaseApplication().getLongitude());
		params.put("lng", getBaseApplication().getLatitude());
		// Resetting pageIndex also puts skip back to 0 below, so a pull-down always starts from
		// the first page.
		pageIndex = 0;// 初始分页

		params.put("limit", pageSize);// 分页大小
		params.put("skip", pageIndex);// 第几页
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
		case R.id.lt_empty_reload:
			startRefresh();
			break;
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		case R.id.menu_copy:
			// Copies the row's trimmed "desc" text and does nothing when the row has none.
			if (selectedPosition >= 0
					&& dataList.get(selectedPosition).get("desc") != null) {
				KeyboardUtils.copyToClipboard(
						ValueUtil.toTrimmedString(dataList.get(selectedPosition).get("desc")),
						getContext());
			}
			dismissPopupMenu();
			break;
		case R.id.menu_collect:
			if (selectedPosition < 0) {
				dismissPopupMenu();
				break;
			}
			HashMap<String, Object> objMap = (HashMap) dataList.get(selectedPosition);
			int objType=ValueUtil.toInteger(objMap.get("obj_type"));
			String objId = ValueUtil.toTrimmedString(objMap.get("id"));

			// Without an id no collect request is sent; the menu is just closed.
			if (TextUtils.isEmpty(objId)) {
				dismissPopupMenu();
				return;
			}
			Log.d(TAG, "position==" + selectedPosition + "收藏id=" + objId);
			addCollect(objId,objType);
			dismissPopupMenu();
			break;
		case R.id.menu_not_interested:
			dismissPopupMenu();
			break;
		case R.id.menu_report:
			ToastUtil.showToast(getContext(), "功能开发中...");
			dismissPopupMenu();
			break;

		default:
			break;
		}
	}

	/**
	 * Ends any refresh still running, allows only pull-down, shows the refresh indicator, and
	 * issues the first-page request by calling onPullDownToRefresh directly.
	 */
	private CircleActivity startRefresh() {
		this.listView.onRefreshComplete();
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.listView.setRefreshing(true);
		onPullDownToRefresh(listView);
		return this;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		resetParams();
		requestList(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d(TAG, "end of List! 加载更多");
		// For example, pageIndex goes from 0 to 1 and skip becomes 1; a failed append steps it
		// back in showResult.
		pageIndex = pageIndex + 1;
		params.put("skip", pageIndex);
		requestList(true);
	}

	/**
	 * Returns true for any non-empty cached string, even one that parseList then fails to read.
	 */
	private boolean loadCache() {
		boolean ret = true;
		String result = cache.readEntry(this.cacheKey);
		if (result != null && !"".equals(result)) {
			Log.d(TAG, "----:缓存命中:串长度=" + result.length());
			parseList(result, false, false);
		} else {
			Log.d(TAG, "----朋友圈尝试命中缓存失败，网络请求数据");
			ret = false;
		}

		return ret;
	}

	/**
	 * The flag is passed to both listeners so the reply is appended on load-more and replaces the
	 * list otherwise. Requests are added under the "circle" tag.
	 */
	private void requestList(boolean flag) {

		JSONObject jsonReq = new JSONObject(params);
		String url = ApiUrls.circleFellowListUrl();
		
		Map postParams=ApiUrls.buildJsonParams(jsonReq);
		AppLog.debug(TAG, "--请求url：" + url + ", params: " + postParams);

		JsonMapRequest req = new JsonMapRequest(url,
				postParams,
				new CircleResponseListener(this, flag),
				new CircleErrorListener(this, flag));
		app.addRequest(req, "circle");
	}

	void parseList(String response, boolean append, boolean fromWeb) {
		List<Map<String, Object>> dataTmpList = null;
		try {
			JSONObject resultMap = NBSJSONObjectInstrumentation.init(response);
			JSONArray resultList = resultMap.optJSONArray("list");
			// A missing "num" gives 0, which showResult treats as unknown and so keeps load-more
			// enabled.
			totalCount = resultMap.optInt("num", 0);

			JSONArray list = new JSONArray();
			dataTmpList = new ArrayList<Map<String, Object>>();

			if ((resultList != null) && (resultList.length() > 0)) {
				for (int i = 0; i < resultList.length(); i++) {
					JSONObject row = resultList.optJSONObject(i);
					if(row==null)continue;
					// obj_type 0 rows are parsed by RecommendRequest.addParsedUser and 1 rows by
					// CompanyApi.appendCompany; rows of any other type, and entries that are not
					// objects, are skipped.
					switch (row.optInt("obj_type")) {
					case 0:
						RecommendRequest.addParsedUser(row, dataTmpList);
						break;
					case 1:
						CompanyApi.appendCompany(row, dataTmpList);
						break;
					}
				}
			}

			final int responseSize = dataTmpList.size();

			// Appending relies on an adapter built by an earlier replacing parse. An empty page
			// changes nothing.
			if (append) {
				if (responseSize > 0) {// if entity list has size
					dataList.addAll(dataTmpList);
					adapter.initAdapters();
					adapter.notifyDataSetChanged();
				}
			} else {
				// Replacing builds a new adapter over the same dataList each time.
				dataList.clear();
				dataList.addAll(dataTmpList);
				adapter = new CircleListAdapter(this.getContext(),
						this.getBaseApplication(), this.dataList);
				listView.setAdapter(adapter);// set listview data
			}
			showResult(null, append, null);
		} catch (JSONException e) {
			e.printStackTrace();
			// The message depends on whether the text came from the network or from the cache.
			showResult(fromWeb?"亲,网络不给力~":"获取不到数据", append, null);
		}
	}

	void showResult(String error, boolean append, Boolean hasNext) {
		// Empty versus list view follows the whole dataList, so an empty appended page still shows
		// the list.
		if (this.dataList.size() > 0) {
			this.emptyLayout.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		} else {
			this.listView.setVisibility(View.INVISIBLE);
			this.emptyLayout.setVisibility(View.VISIBLE);
		}
		this.listView.onRefreshComplete();
		if (error != null) {
			// A failed load-more steps pageIndex back, not below 0, so the next pull-up asks for
			// the same page again.
			if (append) {
				pageIndex = pageIndex
						- (pageIndex > 0 ? 1 : 0);
				ToastUtil.showToast(getContext(), error);
			} else {
				ToastUtil.showToast(getContext(), error);
			}
		}

		if (hasNext == null) {
			if (totalCount > 0) {
				// For example, totalCount 45 at pageIndex 1 gives 45 > 40, so pull-up stays on; at
				// pageIndex 2 it gives 45 > 60, false, so only pull-down remains.
				hasNext = totalCount > (pageIndex + 1) * pageSize;
			} else {
				// 无法判定，这里当作有
				hasNext = true;
			}
		}
		if (hasNext) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// 关闭进度信息
		DialogHelper.dismissDialog(loadingDialog);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// List positions are one ahead of dataList indexes, hence position - 1. Types other than 0
		// and 1 open nothing.
		HashMap<String, Object> objMap = (HashMap) dataList.get(position - 1);
		int objType = ValueUtil.toInteger(objMap.get("obj_type"));
		Intent intent = null;
		if (objType == 0) {
			intent = new Intent(this, RemdDetailActivity.class);// 朋友详情页
		} else if (objType == 1) {
			intent = new Intent(this, CompanyDetailActivity.class);// 企业详情页
		}
		if (intent != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", objMap);
			bundle.putBoolean("isShowKeyboard", false);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		AppLog.info(TAG, "----onItemLongClick，position=" + position + ","
				+ view.getId() + ",id=" + id);
		// Only row views whose id is View.NO_ID (-1) open the menu. Returning true consumes the
		// long press in every case.
		if (view.getId() == -1) {
			selectedPosition = position - 1;
			if (selectedPosition >= 0) {
				showPopupMenu();
				popupWindow.showAtLocation((View) findViewById(R.id.popup_layout),
						Gravity.CENTER, 0, 0);
			}
		}
		return true;
	}

	/**
	 * Builds a new full-screen popup on each call but does not show it; the caller does that.
	 * Touching the menu's content view closes it through CircleTouchListener, and the four items
	 * send their clicks to onClick.
	 */
	public void showPopupMenu() {
		View menuView = getLayoutInflater()
				.inflate(R.layout.common_menu_popup, null);
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
		popupWindow.setFocusable(true);
		menuView.setOnTouchListener(new CircleTouchListener(this));
		LinearLayout menu_16 = (LinearLayout) menuView
				.findViewById(R.id.menu_report);
		LinearLayout menu_15 = (LinearLayout) menuView
				.findViewById(R.id.menu_collect);
		LinearLayout menu_14 = (LinearLayout) menuView
				.findViewById(R.id.menu_not_interested);
		LinearLayout menu_13 = (LinearLayout) menuView
				.findViewById(R.id.menu_copy);

		menu_16.setVisibility(View.VISIBLE);
		menu_15.setVisibility(View.VISIBLE);
		menu_13.setVisibility(View.VISIBLE);
		menu_14.setVisibility(View.VISIBLE);

		menu_16.setOnClickListener(this);
		menu_15.setOnClickListener(this);
		menu_13.setOnClickListener(this);
		menu_14.setOnClickListener(this);
	}

	public void dismissPopupMenu() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Clearing the field means the next long press builds a new popup.
			popupWindow = null;
		}
	}
	/**收藏请求*/
    private void addCollect(String objId,int objType) {
    	// The reply goes to CollectCallback, which only shows a toast; the list is not changed.
    	JsonMapRequest jsonReq=RecommendRequest.postObjectAction(objId,objType, new CollectCallback(this)); 
   	 	app.addRequest(jsonReq, "circle");
    }
}
