/*
 * Shows the signed-in user's own space: a list header with avatar, name, gender, age and voice,
 * above a menu list whose rows show counts. On create it first draws profile data from the cache,
 * or fills a fallback from the current User, then asks the server for a fresh profile and loads
 * the menu counts from the cache or the server. userMap is the shared profile state: it is filled
 * here, drawn by renderUserInfo and passed to the space home screen on a row click. menuItems
 * holds one map per row, and updateCounts writes each row's "count" entry by fixed index.
 * refreshUserMap and updateCounts are not private, so the listener objects given to each request
 * can feed server replies into them.
 */
package com.tormelia.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.account.LoginPreference;
import com.tormelia.api.UserApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.common.util.TransitionUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.discover.nearuser.AboutRemdActivity;
import com.tormelia.discover.nearuser.LoveListActivity;
import com.tormelia.discover.nearuser.SpaceHomeActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.User;
import com.tormelia.storage.cache.MyspaceCache;
import com.tormelia.storage.draft.DraftDao;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the header back button, clicks on menu rows, and both pull directions of the
 * list; only pull-down does any work.
 */
public class MySpaceActivity extends SwipeBackActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>  {

	private static final String TAG = "MySpaceActivity";
	
	/**
	 * Header widgets, all taken from the inflated header view in initHeaderViews.
	 */
	CircleImageView avatar;
	TextView nameText;
	LinearLayout genderLayout;
	ImageView genderIcon;
	TextView ageText;
	TextView voiceText;
	
	PullToRefreshListView listView;
	
	View headerView;
	/** 顶部标题栏 */
	private HeaderLayout header;
	
	private BaseApplication app;

	/** 图片加载工具 */
	private ImageLoader avatarLoader;

	/** 系统当前用户 */
	private User user = BaseApplication.getCurrentUser();

	private MenuAdapter menuAdapter;
	
    /** 当前用户id*/
	String userId = null;
	
	/**
	 * Supplies both the cached profile map and the cached counts reply, keyed by userId.
	 */
	MyspaceCache userCache = null;

    /**
     * Either replaced whole by a cached map or merged into with putAll, so keys missing from a
     * reply keep their earlier values.
     */
    HashMap<String, Object> userMap = null;

	private Context context;
	
	/**
	 * Replaced in initHeaderViews by the menu built by UserApi; updateCounts relies on its row
	 * order.
	 */
	private List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();

	/**
	 * Kept so a click on the love row can pass both counts to the next screen; they stay 0 until
	 * counts arrive.
	 */
	private long loveRemdCount = 0, loveCompanyCount = 0, collectCount = 0;

	/**
	 * Sets backFlag, which turns on swiping back and the header back button in onCreate.
	 */
	public static void start(Context from) {
		Intent intent = new Intent(from, MySpaceActivity.class);
		intent.putExtra("backFlag", true);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate; a launch without the extra gets false, which hides the back
		// button below.
		swipeEnabled = getIntent().getBooleanExtra("backFlag", false);
		
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		context = this;
		
		// Without a stored user id the method returns before setContentView, so no layout is set
		// and no request is made.
		String userIdLocal = PrefsUtil.getString2(context, "userId", "");
		if(TextUtils.isEmpty(userIdLocal)) {
			return;
		}
		
		setContentView(R.layout.common_refresh_list);

		avatarLoader = ImageLoader.create(app.getRequestQueue());

		// Comes from the in-memory user, not from the stored preference checked above.
		userId = user.getUserId();

		userCache=new MyspaceCache(app);
		
		header = (HeaderLayout) findViewById(R.id.common_refresh_list_header);
		header.showRightText("\u6211", "");
		header.setVisibility(View.VISIBLE);
		
		if (swipeEnabled) {
			header.leftLayout.setVisibility(View.VISIBLE);
			header.leftLayout.setOnClickListener(this);
		} else {
			header.leftLayout.setVisibility(View.GONE);
		}

		// Paired with unregisterActivity in onDestroy.
		app.registerActivity(this);

		// Must exist before loadCachedUserInfo, whose cache-miss branch writes into it.
		userMap = new HashMap<String, Object>();
		initHeaderViews();
		
		// Cached data is drawn first, so the header shows content while the two requests below are
		// still pending.
		loadCachedUserInfo();
		
		requestUserInfo();
		
		loadMoreData(false);
	}
	
	private void initHeaderViews() {
		
		// The header is added as a list header, so it takes list position 0; this is why
		// onItemClick shifts positions down by one.
		headerView = getLayoutInflater().inflate(R.layout.my_space_header, null);
		avatar = (CircleImageView) headerView.findViewById(R.id.my_space_avatar);
		nameText = (TextView) headerView.findViewById(R.id.my_space_name);
		genderLayout = (LinearLayout) headerView.findViewById(R.id.my_space_layout_gender);
		genderIcon = (ImageView) headerView.findViewById(R.id.my_space_gender);
		ageText = (TextView) headerView.findViewById(R.id.my_space_age);
		voiceText = (TextView) headerView.findViewById(R.id.my_space_voice);
		
		if (swipeEnabled) {
		}
		
		listView = (PullToRefreshListView) findViewById(R.id.common_refresh_list);
		listView.getRefreshableView().addHeaderView(headerView);
		
		menuItems = UserApi.buildShareMenu(true);
		
		menuAdapter = new MenuAdapter();
		listView.getRefreshableView().setAdapter(menuAdapter);
		
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		app.unregisterActivity(this);
		super.onDestroy();
	}
	//下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestUserInfo();
		loadMoreData(true);
	}

	//上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	
	/**
	 * A cache hit needs a "user_id" key; it replaces userMap, draws it and returns true. On a miss
	 * it only fills userMap from the current User and returns false without drawing. onCreate
	 * ignores the result.
	 */
	private boolean loadCachedUserInfo() {

		HashMap<String, Object> hashMap=userCache.readMyspaceMap(userId);

		if(hashMap!=null && hashMap.containsKey("user_id")){

			AppLog.info(TAG, "----\u6211\u7684\u7a7a\u95f4:\u7f13\u5b58\u547d\u4e2d:hashMap\u5b57\u6bb5\u6570="+hashMap.size());
			
			userMap=hashMap;

			renderUserInfo();
			
			return true;
		}else{

			AppLog.info(TAG, "----\u6211\u7684\u7a7a\u95f4:\u7f13\u5b58\u6ca1\u6709\u547d\u4e2d:\u4f7f\u7528\u4e2a\u4eba\u6570\u636e");

			User user=BaseApplication.getCurrentUser();

			//从application取数据
			userMap.put("user_id", user.getUserId());
			userMap.put("user_name", user.getName());

			userMap.put("age", user.getAge());
			userMap.put("birthdate", user.getAvatar());

			List<String> imgList = new ArrayList<String>();
			imgList.add(user.getPtKey());
			userMap.put("imgSmallList", imgList);

			return false;  
		}
	}

	final void renderUserInfo() {
		// The avatar key is the first small image when there is one; with a missing or empty list
		// it falls back to the user's ptKey.
		List<String> imgList = (List<String>) userMap.get("imgSmallList");
		String ptKey = imgList != null && imgList.size() > 0 ? imgList.get(0) : user.getPtKey();
		String gender = (String) userMap.get("sex");
		if ("\u5973".equals(gender)) {
		}
		avatarLoader.displayAvatar(ptKey, avatar, 100, gender);
		nameText.setText((String) userMap.get("user_name"));
		// Only the two fixed gender strings change the icon and background; any other value,
		// including null, keeps what the layout already shows.
		if ("\u7537".equals(gender)) {
			genderIcon.setImageResource(R.drawable.ic_user_male);
			genderLayout.setBackgroundResource(R.drawable.bg_gender_male);
		} else if ("\u5973".equals(gender)) {
			genderIcon.setImageResource(R.drawable.ic_user_famale);
			genderLayout.setBackgroundResource(R.drawable.bg_gender_famal);
		}
		ageText.setText(ValueUtil.toTrimmedString(userMap.get("age")));
		voiceText.setText(ValueUtil.toTrimmedString(userMap.get("voice")));
	}

	/**
	 * Builds the profile URL for userId with the common parameters and queues the request; the
	 * reply goes to the listener objects made with this activity.
	 */
	private void requestUserInfo(){

		String url=ApiUrls.userInfoUrl(userId);

		Map<String, Object> params=ApiUrls.createCommonParams();

		AppLog.debug(TAG, "----renderFromRequest:\u8bf7\u6c42url="+url+", params="+params);

		JsonMapRequest jsonObjectRequest=new JsonMapRequest(url, params,
				new MySpaceRenderResponseListener(this),
				new MySpaceRenderErrorListener(this));

		app.addRequest(jsonObjectRequest);
	}

	//刷新用户信息
	void refreshUserMap(String response){

		JSONObject object;

		// The response is parsed, and data is used only when "status" is true; otherwise userMap
		// stays as it was. Every field is first collected in sourceMap and merged at the end, so a
		// JSONException part way leaves userMap unchanged.
		try {
			object = NBSJSONObjectInstrumentation.init(response);

			if(object.optBoolean("status")) {

				JSONObject userObj=object.getJSONObject("map");

				AppLog.debug(TAG, "----refreshUserMap: \u89e3\u6790\u7684json\u6570\u636e:\u4e32\u957f\u5ea6:"+userObj.length());

				Map<String, Object> sourceMap=new HashMap<String, Object>();
				sourceMap.put("user_id", userId);
				sourceMap.put("user_name", userObj.optString("user_name"));
				sourceMap.put("sex", userObj.optString("sex"));
				sourceMap.put("age", userObj.optInt("age"));
				sourceMap.put("birthdate", userObj.optString("birthdate")); 
				sourceMap.put("residence", userObj.optString("residence"));
				sourceMap.put("voice", userObj.optString("voice"));

				sourceMap.put("school", userObj.optString("school"));
				sourceMap.put("job", userObj.optString("job"));
				sourceMap.put("interest", userObj.optString("interest"));

				sourceMap.put("log_time",
						DateUtil.formatFriendly(DateUtil.toDate((Object) userObj.optString("log_time")),
								"4"));  

				//计算用户距离
				JSONObject logLoc=userObj.optJSONObject("log_loc");
				// Without "log_loc" the distance stays 0 and no lat or lng keys are written; the
				// stored text is then "0.0km", because the double is joined to the string.
				double distance=0;
				if(logLoc!=null){

					distance = GeoUtils.calculateDistance(logLoc.optDouble("lat"), logLoc.optDouble("lng"),
							user.getLatitude(), user.getLongitude());

					sourceMap.put("lat", logLoc.optDouble("lat"));
					sourceMap.put("lng", logLoc.optDouble("lng"));
				}

				sourceMap.put("distance", distance+"km");

				sourceMap.put("desc", userObj.optString("desc"));

				long fellowN=userObj.optLong("fellow_n");
				long fansN=userObj.optLong("fans_n");

				sourceMap.put("fellowN", fellowN);
				sourceMap.put("fansN", fansN);

				AppLog.debug(TAG, "----userObj.relation =="+userObj.optInt("relation"));

				//关注关系
				sourceMap.put("relation", userObj.optInt("relation"));

				//兴趣爱好
				JSONArray hobbyArray=userObj.optJSONArray("hobbys");
				List<String> hobbyList=new ArrayList<String>();

				if(hobbyArray!=null && hobbyArray.length()>0){
					for(int i=0;i<hobbyArray.length();i++){
						hobbyList.add((String)hobbyArray.get(i));
					}
				}
				sourceMap.put("hobby_list", hobbyList);

				String cityId=userObj.optString("city_id");
				sourceMap.put("city_id", cityId);

				String cityName=userObj.optString("city_name");
				sourceMap.put("city_name", cityName);

				sourceMap.put("love_n", userObj.optInt("love_n"));

				//更新icons 大小头像
				JSONArray imgArray=userObj.optJSONArray("pics");

				List<String> imgSmallList=new ArrayList<String>();
				List<String> imgBigList=new ArrayList<String>();

				if(imgArray!=null && imgArray.length()>0){

					for(int i=0;i<imgArray.length();i++){

						JSONObject obj=(JSONObject) imgArray.getJSONObject(i);

						// Only the first picture is taken as the avatar: its ukey updates both the
						// in-memory user and the login preference.
						if(i==0){

							String ukey = obj.optString("ukey");
							AppLog.info(TAG, "\u66f4\u65b0Application\u5934\u50cf\uff1a"+ukey);
							user.setPtKey(ukey);
							LoginPreference.getInstance(this).setPtKey(ukey);
						}

						// The returned array holds the small URL at index 0 and the big URL at
						// index 1, so both lists keep the same order as "pics".
						String[] urls=ImageUrls.albumUrlsFromUkey(obj);
						String smallUrl=urls[0];
						String bigUrl=urls[1];

						imgSmallList.add(smallUrl);
						imgBigList.add(bigUrl);
					}
				}

				sourceMap.put("imgBigList", imgBigList);
				sourceMap.put("imgSmallList", imgSmallList);
				AppLog.info(TAG, "----refreshUserMap: update imgSmallList:\n"+imgSmallList);

				userMap.putAll(sourceMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppLog.error(TAG, "----refreshUserMap: error:\n"+e.getMessage(), e);
		}
	}
	
	/**
	 * Ends the refresh animation and allows only pull-down from then on.
	 */
	private void resetRefreshState() {
		listView.onRefreshComplete();
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
	/**
	 * Without forceRefresh the cached counts reply is tried first; a hit updates the rows and
	 * returns with no network call. A miss, or any forced call from pull-down, sends a request.
	 */
	private void loadMoreData(final boolean forceRefresh) {
		String response = null;

		if(!forceRefresh){
			response=userCache.readMore(true, userId);
		}

		if(response!=null){

			updateCounts(response);

			Log.i(TAG, "----loadMoreData:\u547d\u4e2d\u7f13\u5b58:\u5c1d\u8bd5\u7f13\u5b58\u547d\u4e2d:");
			return;
		}else{
			Log.i(TAG, "----loadMoreData:\u83b7\u53d6\u7f13\u5b58\u5931\u8d25, \u5f02\u6b65\u8bf7\u6c42\u6570\u636e!");
		}

		String url = ApiUrls.userMoreUrl(userId);

		Map<String, Object> userParams = ApiUrls.createCommonParams();

		AppLog.debug(TAG, "--\u8bf7\u6c42url\uff1a"+url+", params: "+userParams);

		JsonMapRequest jsonObjectRequest = new JsonMapRequest(url ,userParams,
				new MySpaceLoadMoreListener(this),
				new MySpaceErrorListener(this));

		app.addRequest(jsonObjectRequest);
	}
	
	/**
	 * Row 0 gets the remd count and row 2 the sum of the two love counts; for example love_remd_n
	 * 3 and love_company_n 4 give "(7)". Only when the menu has more than three rows do row 1 get
	 * collect_n and row 5 get the pending draft count.
	 */
	void updateCounts(String response) {
		JSONObject object;
		try {
			object = NBSJSONObjectInstrumentation.init(response);
			if (object != null) {
				JSONObject dataJson = object.optJSONObject("map");
				if (dataJson != null) {
					long remdCount = dataJson.optLong("remd_n");
					long companyCount = dataJson.optLong("company_n");
					long activityCount = dataJson.optLong("issue_n");
					
					menuItems.get(0).put("count", "(" + remdCount + ")");
					
					loveRemdCount = dataJson.optLong("love_remd_n");
					loveCompanyCount = dataJson.optLong("love_company_n");
								
					menuItems.get(2).put("count", "(" + (loveRemdCount + loveCompanyCount) + ")");
					
					if (menuItems.size() > 3) {
						long commentCount = dataJson.optLong("collect_n");
						menuItems.get(1).put("count", "(" + commentCount + ")");
						
						// The draft count comes from local draft storage for this user, not from
						// the reply.
						if (userId != null) {
							String uid=userId;
							DraftDao draftDao = new DraftDao(uid);
							menuItems.get(5).put("count", "(" + draftDao.countPending() + ")");
						}
					}
				}
			}
		  
		} catch (JSONException e) {
			e.printStackTrace();
			resetRefreshState();
		}
		// These run after a JSON error as well, so in that case resetRefreshState runs twice, once
		// in the catch and once here.
		menuAdapter.notifyDataSetChanged();
		resetRefreshState();
	}
	
	@Override
	public void onClick(View v) {
		// Records the click before it is handled.
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		// The back arrow is the only view given this listener in onCreate, and only when swiping
		// is enabled.
		case R.id.lt_header_left: super.onBackPressed(); break;
		default: break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		AppLog.debug(TAG, "onItemClick" + position);
		// Takes away the header's slot. For example, a tap on the first menu row arrives as 1,
		// becomes 0 and opens the space home screen with userMap.
		position--;
		switch (position) {
		case 0:
			SpaceHomeActivity.start(context, userMap);
			break;
		case 1:
			Intent remdIntent = new Intent(context, AboutRemdActivity.class);
			remdIntent.putExtra("type", 1);
			remdIntent.putExtra("title", "\u6211\u7684\u5206\u4eab");
			remdIntent.putExtra("userId", userId);
			startActivity(remdIntent);
			break;
		case 2: startActivity(new Intent(context, CollectActivity.class)); //我的收藏
			break;
		case 3: 
			Intent loveIntent = new Intent(context, LoveListActivity.class);
			// Passes the love counts last stored by updateCounts, which are 0 if no counts have
			// arrived yet.
			loveIntent.putExtra("remdN", loveRemdCount);
			loveIntent.putExtra("companyN", loveCompanyCount);
			loveIntent.putExtra("userId", userId);
			startActivity(loveIntent);
			break;
		case 4: //我的评论
			startActivity(new Intent(context, CommsActivity.class));
			break;
		case 5:
			startActivity(new Intent(context, MySettingActivity.class));
			break;
		case 6:startActivity(new Intent(context, DraftActivity.class));break;
		case 7:startActivity(new Intent(context, MyQRCodeActivity.class));break;
		default: break;
		}
		// Applied after every click, including positions that open nothing.
		TransitionUtil.overrideTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
	}
	
	/**
	 * Shows one row per entry of menuItems, reading each row's "img", "title" and "count" values.
	 */
	private class MenuAdapter extends BaseAdapter {

		public MenuAdapter() { }
		
		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row map; the click handler works from positions
			// alone.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new holder is made on each call but is replaced by the tagged one when a row view
			// is reused.
			ViewHolder holder = new ViewHolder();
			
			if (convertView == null) {
				convertView= LayoutInflater.from(context).inflate(R.layout.space_more_item, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.space_more_img);
				holder.titleText = (TextView) convertView.findViewById(R.id.space_more_title);
				holder.countText = (TextView) convertView.findViewById(R.id.space_more_count);
				holder.divider = convertView.findViewById(R.id.space_more_divider);
				holder.thinDivider = convertView.findViewById(R.id.space_more_divider_thin);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.icon.setImageResource(ValueUtil.toInteger(menuItems.get(position).get("img")));
			holder.titleText.setText(ValueUtil.toTrimmedString(menuItems.get(position).get("title")));
			holder.countText.setText(ValueUtil.toTrimmedString(menuItems.get(position).get("count")));
			
			// Rows 2, 4 and 6 show the thick divider, which marks the end of a group; every other
			// row shows the thin one.
			if (position == 2 || position == 4 || position == 6) {
				holder.thinDivider.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.thinDivider.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Caches the row's child views in the row's tag, so findViewById runs only when a row view
		 * is first inflated.
		 */
		class ViewHolder {
			private ImageView icon;
			private TextView titleText, countText;
			private View divider, thinDivider;
		}
	}
}
