/*
 * Shows the current user's saved items in a pull-to-refresh list. onCreate wires the views, resets
 * the paging params, draws any cached response and then starts a network load whose request
 * carries CollectResponseListener and CollectErrorListener. parseResponse either replaces the list
 * (refresh false) or appends a page (refresh true), then updateFooter sets the empty view and pull
 * modes. A long press opens a popup whose cancel entry posts a removal for the chosen item.
 */
package com.tormelia.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.discover.circle.CircleListAdapter;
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

public class CollectActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2<ListView>
{
	protected BaseApplication application;
	MyspaceCache cacheStore;
	HeaderLayout header;
	private PullToRefreshListView listView;
	CircleListAdapter adapter;
	Context context;
	String cacheKey;
	PopupWindow popupWindow;
	int selectedPosition;
	
	private LinearLayout noDataLayout;
	
	private LinearLayout emptyReloadLayout;
	
	/**
	 * Body sent with each list request; skip holds the page number, not an item offset.
	 */
	public HashMap<String, Object>requestParams=new HashMap<String, Object>();
	
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	
	private final Integer pageSize = 20;
	
	/**
	 * Zero-based page index; load-more increments it and a failed load-more rolls it back.
	 */
	private Integer page = 0;
	
	/**
	 * Item count reported by the server as num; updateFooter uses it to decide whether more pages
	 * exist.
	 */
	Integer total = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refresh_list);

		cacheKey = getApp().getCurrentUserId();
		application = (BaseApplication) getApplication();
		context = this;
		this.cacheStore = new MyspaceCache(application);
	
		// initViews must run first, because loadFromCache parses straight into the header, list
		// and adapter.
		initViews();
		resetParams();
		// Cached data is drawn before the network load so the list is not blank while the request
		// runs.
		loadFromCache();
		refresh();
	}
	
	private void initViews()
	{
		header = (HeaderLayout) findViewById(R.id.common_refresh_list_header);
		header.showRightText("我的收藏", "");
		header.setVisibility(ListView.VISIBLE);
		header.leftLayout.setOnClickListener(this);

		this.listView = ((PullToRefreshListView) findViewById(R.id.common_refresh_list));
		this.listView.setOnItemClickListener(this);
		this.listView.getRefreshableView().setOnItemLongClickListener(this);
		this.listView.setOnRefreshListener(this);
		
		noDataLayout = (LinearLayout) findViewById(R.id.lt_no_data);
		TextView noDataText = (TextView) findViewById(R.id.tv_no_data);//显示数目为0的时候的文本显示
		noDataText.setText("有喜欢的可以收藏哦");
		emptyReloadLayout = (LinearLayout) findViewById(R.id.lt_empty_reload);
		emptyReloadLayout.setOnClickListener(this);//刷新
	}
	
	void resetParams(){
		this.requestParams.clear();
		this.requestParams.put("lat", getApp().getLongitude());
		this.requestParams.put("lng", getApp().getLatitude());
		page = 0;
		this.requestParams.put("limit", this.pageSize);
		this.requestParams.put("skip", page);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		case R.id.lt_empty_reload:
				refresh();
			break;
		case R.id.menu_cancel_collect:
			//取消收藏
			if (selectedPosition<=0) {//因为刷新控件 所以要减1
				dismissPopup();
				return;
			}
			// selectedPosition comes from the inner ListView, whose row 0 is the pull header, so
			// item N sits at position N+1.
			String recordId=ValueUtil.toTrimmedString(items.get(selectedPosition-1).get("id"));
			int type=ValueUtil.toInteger(items.get(selectedPosition-1).get("obj_type"));
			if(TextUtils.isEmpty(recordId)){
				dismissPopup();
				return;	
			}
			Log.d("CollectActivity", "position=="+selectedPosition+"取消收藏id="+recordId);
			// No local row is removed here.
			cancelCollect(recordId,type);
			dismissPopup();			
			break;
		}
	}
	
	//列表数据刷新
	private CollectActivity refresh(){
		// Ends any refresh in progress, forces pull-from-start and shows the indicator, then calls
		// onPullDownToRefresh directly to start the request.
		listView.onRefreshComplete();
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.listView.setRefreshing(true);
		onPullDownToRefresh(listView);
		return this;
	}
	
	//刷新监听
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-down reload: refresh=false makes parseResponse replace all items and rebuild the
		// adapter. The params go back to page 0 first.
		resetParams();
		requestData(false);
	}
	
	//加载更多的页脚监听
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after the first page (page 0) a pull-up sends skip 1, then skip 2, while limit
		// stays at pageSize 20.
		requestParams.put("skip", page = page + 1);
		requestData(true);
	}
	
	//载入缓存中的数据
	private boolean loadFromCache()
	{
		boolean flag = false;
		// Keyed by the current user id; a null or empty entry counts as a miss and parses nothing.
		String cache = this.cacheStore.readSecondaryEntry(cacheKey);
		if ((cache != null) && (!"".equals(cache)))
		{
			Log.d("CollectActivity", "----:缓存命中:串长度="+cache.length());
			// Parsed as a full replace with networkFlag false, so an unparsable cache shows the
			// 获取不到数据 toast rather than the network one.
			parseResponse(cache, false, false);
			flag = true;
		}
		else
		{
			Log.d("CollectActivity", "----朋友圈尝试命中缓存失败，网络请求数据");
		}
		return flag;
	}
	
	//建立请求数据
	private void requestData(boolean refresh){
		// The current params are copied into JSON per request, so later page changes do not alter
		// a request already queued.
		JSONObject params=new JSONObject(requestParams);
		String url= ApiUrls.userCollectsUrl();
		
		Map<String, Object>allParams= ApiUrls.buildJsonParams(params);
		AppLog.debug("CollectActivity","--请求url："+url+", params: " + allParams);
		JsonMapRequest req = new JsonMapRequest(url, allParams,
				new CollectResponseListener(this, refresh), new CollectErrorListener(this));
		application.addRequest(req, "collect");
	}
	
	void parseResponse(String response, boolean refresh, boolean networkFlag) {
		try
		{
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			// num defaults to 0 when missing; the header shows it in brackets, e.g. 我的收藏(45).
			this.total = Integer.valueOf(jsonObject.optInt("num", 0));
			header.showRightText("我的收藏"+"("+this.total+")", "");
			List<Map<String, Object>> newItems = new ArrayList<Map<String, Object>>();
			if ((jsonArray != null) && (jsonArray.length() > 0))
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject object = jsonArray.optJSONObject(i);
					if (object != null)
					{
						int type=object.optInt("obj_type");
	 
							// A missing obj_type reads as 0 through optInt and is parsed as case
							// 0; any value other than 0 or 1 is dropped.
							switch (type) {
							case 0://单
								RecommendRequest.addParsedUser(object, newItems);
								break;
							case 1://企
								CompanyApi.appendCompany(object, newItems);
								break;
							}
					}
				}
			}
			int count = newItems.size();
			// refresh true is a load-more: new rows are appended to the existing adapter, and an
			// empty page changes nothing, so a full load must have created adapter first.
			if (refresh) {
				if (count > 0) {
					this.items.addAll(newItems);
					this.adapter.initAdapters();
					this.adapter.notifyDataSetChanged();
				}
			}
			else {
				this.items.clear();
				this.items.addAll(newItems);
				// A new adapter is built over items on each full load and set on the list.
				this.adapter = new CircleListAdapter(getActivityContext(), getApp(), this.items);
				this.listView.setAdapter(this.adapter);
			}
			updateFooter(null, refresh, null);
		}catch (JSONException e) {
			e.printStackTrace();
			// The toast wording depends on whether the data came from the network or from the
			// cache.
			String alert = networkFlag?"亲,网络不给力~":"获取不到数据";
			updateFooter(alert, refresh, null);
		}
	}
	
	//加载更多控件
	void updateFooter(String alert, boolean refresh, Boolean hasMore){
		listView.onRefreshComplete();
		if(items.size()>0){
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
		if (alert != null) {
			if (refresh) {
				// A failed load-more undoes its page increment, never going below 0, so the next
				// pull-up asks for the same page again.
				page -= (page > 0 ? 1 : 0);
				ToastUtil.showToast(getActivityContext(), alert);
			}
			else {
				ToastUtil.showToast(getActivityContext(),alert);
			}
		}
		if(hasMore == null){
			hasMore = (true);
			// With a known total, more pages exist while total exceeds the rows covered so far:
			// total 45 at page 1 gives 45 > 40, so mode BOTH; at page 2, 45 > 60 fails, so only
			// pull-down remains. A total of 0 leaves hasMore true.
			if (this.total.intValue() > 0) {
				hasMore = this.total.intValue() > (this.page + 1) * this.pageSize ? Boolean.valueOf(true) : Boolean.valueOf(false);
			}
		}
		if (hasMore.booleanValue())
			this.listView.setMode(PullToRefreshBase.Mode.BOTH);
		else
			this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
	//点击收藏的不同事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		/**筛选企单  传进详情
		 * 跳到企单详情  或  单品详情*/
		HashMap<String, Object> data = ((HashMap<String, Object>)items.get(position-1));
		// obj_type 0 opens RemdDetailActivity, 1 opens CompanyDetailActivity, and any other value
		// starts nothing; the row map travels as the serializable extra data with isShowKeyboard
		// false.
		int objType=ValueUtil.toInteger(data.get("obj_type"));
		Intent intent=null;
		if(objType==0){//个人单
			intent=new Intent(this,RemdDetailActivity.class);
		}else if(objType==1){//企单
			intent=new Intent(this,CompanyDetailActivity.class);
		}
		if(intent!=null){
			Bundle bu = new Bundle();
			bu.putSerializable("data", data);
			bu.putBoolean("isShowKeyboard", false);
			intent.putExtras(bu);
			startActivity(intent);
		}
	}

	//长按取消收藏显示back背景
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The raw position is kept for the cancel menu, which subtracts the header offset;
		// returning true consumes the press so no item click follows.
		this.selectedPosition = position;
		showPopupMenu();
		popupWindow.showAtLocation((View) findViewById(R.id.popup_layout),
				Gravity.CENTER, 0, 0);
		return true;
	}
	
	@SuppressWarnings("deprecation")
	public void showPopupMenu() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.common_menu_popup, null);
		// A new popup is built on each long press, and dismissPopup drops the reference
		// afterwards.
		popupWindow = new PopupWindow(contentView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		contentView.setOnTouchListener(new CollectTouchListener(this));

		LinearLayout cancel = (LinearLayout) contentView
				.findViewById(R.id.menu_cancel_collect);
		cancel.setVisibility(LinearLayout.VISIBLE);

		// The cancel entry routes back to onClick, which reads selectedPosition.
		cancel.setOnClickListener(this);
	}
	/**
	 * Does nothing when no popup is showing, so onClick can call it on each exit path.
	 */
	public void dismissPopup(){
		// 隐藏菜单
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow=null;
		}
	}

	private void cancelCollect(String recordId,int obj_type) {
		// 请求取消收藏接口
	
		JsonMapRequest req=RecommendRequest.postObjectOp(recordId,obj_type,new CollectRemdCallback(this));
		// Posts the record id and type through RecommendRequest.postObjectOp under the same
		// collect tag as the list request; CollectRemdCallback receives the reply.
		this.application.addRequest(req, "collect");
		
	}
	
}
