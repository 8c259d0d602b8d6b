/*
 * Shows another user's space as one pull-to-refresh list: a header with the profile, follow and
 * chat controls, then three tabs for a feed of shares, a photo album and share counts. onCreate
 * builds the header and tabs, fills them from the map in the launching intent, then posts a load
 * runnable. Profile and tab data are read from MyspaceCache unless a reload is forced, and
 * otherwise requested with JsonMapRequest, whose listeners are handed this activity. The render
 * methods that parse that JSON end in finishRefresh, which creates or switches the SpaceTabAdapter
 * and sets the pull modes from the paging totals. currentTab, the page counters, the three data
 * collections and userMap are shared by the click, refresh and render code.
 */
package com.tormelia.discover.nearuser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.tormelia.api.UserApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.TransitionUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.message.ChatActivity;
import com.tormelia.message.ChatSettingActivity;
import com.tormelia.my.MySpaceActivity;
import com.tormelia.nearby.company.CompanyDetailActivity;
import com.tormelia.nearby.remd.RemdDetailActivity;
import com.tormelia.storage.User;
import com.tormelia.storage.cache.MyspaceCache;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click, item-click, long-click and two-way refresh listener,
 * so every handler below switches on view ids or currentTab.
 */
public class SpaceNewActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
	Context context;
	TextView headNameView;
	SpaceTabAdapter adapter;
	CircleImageView avatarView;
	LinearLayout backLayout, timeDistanceLayout;
	LinearLayout toChatLayout, addFellowLayout, cancelFellowLayout, toHomeLayout, bottomToolLayout;
	TextView userNameView, distanceView, timeView, voiceView, loveView, ageView;
	TextView fellowView, fansView;
	ImageView genderIcon;
	LinearLayout genderLayout;
	View headerView;
	ImageLoader imageLoader;
	/**
	 * Holds cached JSON per user for the profile, recent feed, album and counts; the load methods
	 * read from it unless a reload is forced.
	 */
	MyspaceCache cacheStore = null;
	/**
	 * Profile fields by key. It starts as a copy of the intent's map, gets parsed profile data
	 * merged in, and the same object is passed to the chat, home and login-free screens opened
	 * from here.
	 */
	HashMap<String, Object> userMap = null;
	/**
	 * myUserId is the logged-in user. userId is the user whose space is shown, and parseUserJson
	 * may overwrite it with the id the server returns.
	 */
	String myUserId = null;
	String userId = null;
	PullToRefreshListView listView;
	private BaseApplication app;
	LinearLayout bgLayout;
	private LinearLayout rightLayout;
	LinearLayout staticLayout, moveLayout;
	PopupWindow popupWindow;
	/**
	 * True when the profile status equals 5; it switches the adapter to locked mode, disables
	 * pulling and makes the controls unclickable.
	 */
	private boolean isLocked;
	/**
	 * Read once, when the activity object is constructed; it supplies the login id and the
	 * latitude and longitude used for paging params and distance.
	 */
	private User currentUser = BaseApplication.getCurrentUser();
	int[] viewLocation = new int[2];
	int[] anchorLocation = new int[2];
	private View footerView; // 底部
	private View progressBar;
	/**
	 * Index into feedList of the long-pressed row (list position minus 3); the menu actions read
	 * it and treat a negative value as no selection.
	 */
	private int selectedPosition;
	/**
	 * 0 is the feed, 1 the album, 2 the counts; it selects which page counter, hasMore rule and
	 * adapter tab apply.
	 */
	private int currentTab = 0;//默认显示第1项
	/**
	 * Starts false and is not set elsewhere in this class; it chooses the cache keys, the footer
	 * visibility and the share title.
	 */
	boolean isSelf = false;

	/**
	 * Puts both the feed and the album paging back to page 0. The feed params also carry the
	 * current user's location. "skip" holds the page index, not an item offset, and the request
	 * adds limit to it.
	 */
	void resetParams() {
		feedParams.clear();
		feedParams.put("lat", currentUser.getLatitude());
		feedParams.put("lng", currentUser.getLongitude());
		feedPage = 0;
		feedParams.put("limit", feedPageSize);
		feedParams.put("skip", feedPage);
		albumParams.clear();
		albumPage = 0;
		albumParams.put("limit", albumPageSize);
		albumParams.put("skip", albumPage);
	}

	/**
	 * Same as start.
	 */
	public static void open(Context context, HashMap<String, Object> map) {
		start(context, map);
	}

	/**
	 * Opens MySpaceActivity instead when the target user_id equals the stored login id, so this
	 * screen only shows other users. The map must contain user_id, and it travels whole as the
	 * serializable "userMap" extra.
	 */
	public static void start(Context context, HashMap<String, Object> map) {		
		if (map.get("user_id").equals(PrefsUtil.getString2(context, "userId", ""))) {
			MySpaceActivity.start(context);
		}else {
			Intent intent = new Intent(context, SpaceNewActivity.class);
			Bundle bundle = new Bundle();  
			bundle.putSerializable("userMap", map);  
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
	/**
	 * 初始化方法，上来就执行
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_activity_new);
		
		app = (BaseApplication) this.getApplication();
		context = this;
		// Images load through the application's shared request queue.
		imageLoader = ImageLoader.create(app.getRequestQueue());
		myUserId = currentUser.getUserId();
		cacheStore = new MyspaceCache(app);
		// Paired with unregisterActivity in onDestroy.
		app.registerActivity(this);
		// Without the extra, the screen falls back to the logged-in user's own id.
		Map map = (HashMap) getIntent().getSerializableExtra("userMap");//get the data from outside, when start this activity
		userMap = new HashMap<String, Object>();
		if (map != null) {
			//把外部传过来的Map放到userMap中
			userMap.putAll(map);
			// The id is the trimmed string form of user_id, so a numeric value also works.
			userId = ValueUtil.toTrimmedString(userMap.get("user_id"));
			Log.d("SpaceNewActivity","----从外部加载传入的userMap:串长度:"+map.size());
		} else {
			userId = myUserId;
		}
		// initHeader must run first, because bindHeaderClicks, initTabs and initScrollListener use
		// the views it looks up. initTabs must also run before refreshUserView, since it is where
		// headNameView is found.
		initHeader();
		// 给头部添加点击事件
		bindHeaderClicks();
		initTabs();
		//给头部增加一个滑动
		initScrollListener();
		resetParams();
		// 给界面赋值用各种数据
		if (userId == null) {
			ToastUtil.showToast(SpaceNewActivity.this, "没有指定用户，找不到数据！");
		}else {
			// userMap is always non-null here, so the header is drawn at once from the passed-in
			// map before any cache or network data arrives.
			if (userMap != null) {
				AppLog.debug("SpaceNewActivity","----他的空间:加载内容:\n" + userMap);
				refreshUserView();
			}
			// Posted rather than run inline, so the loading starts after onCreate returns.
			handler.post(new SpaceNewLoadRunnable(this));
		}
	}

	//初始化头部的内容，在onCreate（）中调用
	private void initHeader() {
		// Inflated without a parent because it becomes a list header, not part of the activity
		// layout.
		headerView = getLayoutInflater().inflate(R.layout.space_list_header, null);
		rightLayout = (LinearLayout) headerView.findViewById(R.id.lt_space_right);
		bgLayout = (LinearLayout)headerView.findViewById(R.id.lt_space_bg);
		avatarView = (CircleImageView) headerView.findViewById(R.id.space_avatar);
		backLayout = (LinearLayout) headerView.findViewById(R.id.lt_space_back);
		userNameView = (TextView) headerView.findViewById(R.id.space_user_name);
		genderLayout = (LinearLayout) headerView.findViewById(R.id.space_item_layout_gender);
		genderIcon = (ImageView) headerView.findViewById(R.id.space_item_iv_gender);
		ageView = (TextView) headerView.findViewById(R.id.space_item_tv_age);
		timeDistanceLayout = (LinearLayout) headerView.findViewById(R.id.lt_time_distance);
		distanceView = (TextView) headerView.findViewById(R.id.space_user_distance);
		timeView = (TextView) headerView.findViewById(R.id.space_user_time);
		voiceView = (TextView) headerView.findViewById(R.id.space_user_voice);
		fellowView = (TextView) headerView.findViewById(R.id.space_fellow);
		fansView = (TextView) headerView.findViewById(R.id.space_fans);
		loveView = (TextView) headerView.findViewById(R.id.space_love_n);
		// The bottom toolbar and the follow and chat buttons live in the activity layout, not the
		// header, so they are found on the activity.
		bottomToolLayout = (LinearLayout) findViewById(R.id.lt_bottom_tool);
		addFellowLayout = (LinearLayout) findViewById(R.id.lt_add_fellow);
		cancelFellowLayout = (LinearLayout) findViewById(R.id.lt_cancel_fellow);
		toChatLayout = (LinearLayout) findViewById(R.id.lt_to_chat);
		toHomeLayout = (LinearLayout) headerView.findViewById(R.id.lt_space_to_home);
		toHomeLayout.setVisibility(View.VISIBLE);
		toHomeLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		bottomToolLayout.setVisibility(View.VISIBLE);
		timeDistanceLayout.setVisibility(View.VISIBLE);
		backLayout.setVisibility(View.VISIBLE);
		listView = (PullToRefreshListView)findViewById(R.id.space_pulltorefresh_list);
		// Headers and footers go on the inner ListView that PullToRefreshListView wraps.
		ListView list = listView.getRefreshableView();
		// 添加头部
		list.addHeaderView(headerView);		
		// 添加顶部进度条
        View header = getLayoutInflater().inflate(R.layout.comment_progress_header, list, false);
        progressBar = header.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        // The profile header and this progress header come before the data rows; onItemClick and
        // onItemLongClick subtract 3 from positions to reach list data.
        list.addHeaderView(header);
		// 添加底部
        LayoutInflater inflater = getLayoutInflater();
        View footer = inflater.inflate(R.layout.space_list_footer, list, false);
        footerView = footer.findViewById(R.id.space_footer_view);
        list.addFooterView(footer);
        AppLog.debug("SpaceNewActivity","findView usermap="+userMap);
        // countList is built before any adapter exists, because finishRefresh hands this list to
        // SpaceTabAdapter; clickTab rebuilds it if it is empty.
        countList = UserApi.buildShareMenu(false);
        // The list has no adapter until the first finishRefresh, or until renderUserInfo finds the
        // user locked.
        listView.setAdapter(null);
        listView.setOnRefreshListener(this);
	}
	private void bindHeaderClicks() {
		addFellowLayout.setOnClickListener(this);
		cancelFellowLayout.setOnClickListener(this);
		toChatLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		fellowView.setOnClickListener(this);
		fansView.setOnClickListener(this);
	}
	/**
	 * Copies userMap into the header and the bottom toolbar. It runs on the passed-in map, after a
	 * cache hit and after every parse. user_name, distance and voice are cast to String, so they
	 * must be strings or absent.
	 */
	private void renderUserInfo() {
		AppLog.debug("SpaceNewActivity","----resetView:begin");
		userNameView.setText((String) userMap.get("user_name"));
		// 头部
		headNameView.setText((String) userMap.get("user_name"));
		// Any value other than these two keeps the layout's own gender icon and background.
		String gender = (String) userMap.get("sex");
		if ("男".equals(gender)) {
			genderIcon.setImageResource(R.drawable.ic_user_male);
			genderLayout.setBackgroundResource(R.drawable.bg_gender_male);
		} else if ("女".equals(gender)) {
			genderIcon.setImageResource(R.drawable.ic_user_famale);
			genderLayout.setBackgroundResource(R.drawable.bg_gender_famal);
		}
		ageView.setText(ValueUtil.toTrimmedString(userMap.get("age")));
		
		String imgUrl = ValueUtil.toTrimmedString(userMap.get("imageUrl"));
		// The url is stored as the view's tag as well as being passed to the loader.
		avatarView.setTag(imgUrl);
		//加载单人头像，增加cache功能
		avatarView.setDrawingCacheEnabled(true);
		int defaultResId = R.drawable.avatar_man;
		if ("女".equals(gender)) {
            defaultResId = R.drawable.avatar_female;
        }
		
        // The same drawable serves as the placeholder and the error image; it is the female avatar
        // only when sex is "女".
        ImageLoader.ImageListener listener = ImageLoader.createListener(avatarView, imgUrl, defaultResId, defaultResId, new BlurProgressCallback(this, imgUrl));
        imageLoader.display(imgUrl, avatarView, listener, 100, defaultResId);
        
		// parseUserJson stores distance as a string such as "3.5km".
		distanceView.setText((String) userMap.get("distance"));
		timeView.setText(ValueUtil.toTrimmedString(userMap.get("log_time")));
		voiceView.setText((String) userMap.get("voice"));
		// When fellowN is absent, the label shows without a number.
		fellowView.setText("关注" + (userMap.get("fellowN") == null ? "" : userMap.get("fellowN")));
		fansView.setText("粉丝" + (userMap.get("fansN") == null ? "" : userMap.get("fansN")));
		loveView.setText(ValueUtil.formatCount(ValueUtil.toInteger(userMap.get("love_n"))));
		
		// A relation of 2 or more counts as already following, so cancel is shown; otherwise add.
		// The toolbar stays visible either way.
		if (ValueUtil.toInteger(userMap.get("relation")) >= 2) {
			this.bottomToolLayout.setVisibility(View.VISIBLE);
			this.addFellowLayout.setVisibility(View.GONE);
			this.cancelFellowLayout.setVisibility(View.VISIBLE);
		} else {
			this.bottomToolLayout.setVisibility(View.VISIBLE);
			this.addFellowLayout.setVisibility(View.VISIBLE);
			this.cancelFellowLayout.setVisibility(View.GONE);
		}
		AppLog.debug("SpaceNewActivity","用户状态： " + ValueUtil.toInteger(userMap.get("status")));
		// status 5 locks the space.
		isLocked = (ValueUtil.toInteger(userMap.get("status")) == 5);
		// The locked-mode adapter replaces any existing one. Later finishRefresh calls leave it in
		// place, because they skip adapter work while isLocked is true.
		if (isLocked){
			adapter = new SpaceTabAdapter(context, true);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			disableClicks();
		}
	}
	
	/**
	 * Also turns pulling off, so a locked space cannot be refreshed or paged.
	 */
	private void disableClicks() {
		addFellowLayout.setClickable(false);
		cancelFellowLayout.setClickable(false);
		toChatLayout.setClickable(false);
		avatarView.setClickable(false);
		fellowView.setClickable(false);
		fansView.setClickable(false);
		toHomeLayout.setClickable(false);
		rightLayout.setClickable(false);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		if (tabLayouts != null && tabLayouts.size() > 0) {
			for (LinearLayout ltFriend : tabLayouts) {
				ltFriend.setClickable(false);
			}
		}		
	}	
	
	/**
	 * Returns true only for a non-empty cached profile, after parsing it into userMap and
	 * redrawing the header.
	 */
	final boolean tryLoadCache(){
		boolean isCacheExist = false;
		String cache = cacheStore.readProfile(userId);
		if (cache != null && !"".equals(cache)) {
			AppLog.info("SpaceNewActivity","----他的空间:缓存命中:串长度="+cache.length());
			parseUserJson(cache);
			refreshUserView();
			isCacheExist = true;
		} else {
			AppLog.info("SpaceNewActivity","----他的空间:尝试命中缓存失败，网络请求数据");
		}
		return isCacheExist;
	}
	
	/**
	 * Fetches the profile; RenderListener and RenderErrorListener receive this activity to handle
	 * the result.
	 */
	final void requestUser() {
		String url = ApiUrls.userInfoUrl(userId);
		Map params = ApiUrls.createCommonParams();
		AppLog.debug("SpaceNewActivity","----renderFromRequest:请求url="+url+", params="+params);
		JsonMapRequest request = new JsonMapRequest(url, params, new RenderListener(this), new RenderErrorListener(this));
		app.addRequest(request, "space");
	}
	
	/**
	 * Merges only when the top-level "status" is true. Fields are collected in a separate map and
	 * merged at the end, so a JSONException merges nothing. Every key here is overwritten, with
	 * opt defaults such as "" or 0, while keys this method never sets (for example "avatar") keep
	 * their values.
	 */
	void parseUserJson(String json) {
		try {
			JSONObject obj = NBSJSONObjectInstrumentation.init(json);
			if (obj.optBoolean("status")) {
				JSONObject userObj = (JSONObject) obj.getJSONObject("map");
				AppLog.debug("SpaceNewActivity","----refreshUserMap: 解析的json数据:串长度:"+userObj.length());
				Map map = new HashMap();
				// Falls back to the current id when the response has none. It is assigned before
				// any later step can throw, so it can change even when the merge is skipped.
				userId = userObj.optString("user_id", userId);
				map.put("user_id", userId);
				map.put("user_name", userObj.optString("user_name"));
				map.put("sex", userObj.optString("sex"));
				map.put("age", userObj.optInt("age"));
				map.put("birthdate", userObj.optString("birthdate"));
				map.put("email", userObj.optString("email"));
				map.put("residence", userObj.optString("residence"));
				map.put("voice", userObj.optString("voice"));
				map.put("school", userObj.optString("school"));
				map.put("job", userObj.optString("job"));
				map.put("interest", userObj.optString("interest"));
				// The raw log_time string is converted to a Date, then stored as friendly text
				// rather than as the original value.
				Date log_time = DateUtil.toDate((Object) userObj.optString("log_time"));
				map.put("log_time", DateUtil.formatFriendly(log_time,"4"));
				map.put("status", userObj.optInt("status"));
				
				JSONObject log_log = userObj.optJSONObject("log_loc");
				// With no log_loc, distance stays 0.0, so "0.0km" is stored and lat and lng are
				// left as they were.
				double distanceD = 0.0;
				if (null != log_log) {
					distanceD = GeoUtils.calculateDistance(log_log.optDouble("lat"), log_log.optDouble("lng"),
							currentUser.getLatitude(),
							currentUser.getLongitude());
					map.put("lat", log_log.optDouble("lat"));
					map.put("lng", log_log.optDouble("lng"));
				}
				// Plain concatenation: a distance of 3.5 becomes "3.5km", with no rounding.
				map.put("distance", distanceD + "km");
				map.put("desc", userObj.optString("desc"));

				long fellowN = userObj.optLong("fellow_n");
				long fansN = userObj.optLong("fans_n");								
				map.put("fellowN", fellowN);
				map.put("fansN", fansN);
				AppLog.debug("SpaceNewActivity","----userObj.relation ==" + userObj.optInt("relation"));
				map.put("relation", userObj.optInt("relation"));

				// Each hobby entry is cast directly to String.
				JSONArray arr = userObj.optJSONArray("hobbys");
				List<String> hobbyList = new ArrayList<String>();
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						String hobby = (String) arr.get(i);
						hobbyList.add(hobby);
					}
				}
				map.put("hobbyList", hobbyList);
				map.put("city_id", userObj.optString("city_id"));
				map.put("city_name", userObj.optString("city_name"));

				map.put("love_n", userObj.optInt("love_n"));

				// 未在上传头像时才更新头像地址
				if (!ValueUtil.toBoolean(userMap.get("is_upload_img"))) {
					String targetUrl = ImageUrls.albumUrlFromPtKey(userObj);
					map.put("imageUrl", targetUrl);
					AppLog.info("SpaceNewActivity","----refreshUserMap: update imgUrl");
				}
				// 未在上传照片时才更新相册
				if (!ValueUtil.toBoolean(userMap.get("is_upload_pics"))) {
					JSONArray pics = userObj.optJSONArray("pics");
					List<String> imgBigList = new ArrayList<String>();
					List<String> imgSmallList = new ArrayList<String>();
					if (pics != null && pics.length() > 0) {
						for (int i = 0; i < pics.length(); i++) {
							JSONObject photo = (JSONObject) pics.getJSONObject(i);
							// Element 0 is the small url and element 1 the big one; the two lists
							// stay index-aligned.
							String[] bigAndSmallurls = ImageUrls.albumUrlsFromUkey(photo);
							String smallUrl= bigAndSmallurls[0];
							String bigUrl = bigAndSmallurls[1];
							imgSmallList.add(smallUrl);
							imgBigList.add(bigUrl);
						}
					}
					map.put("imgBigList", imgBigList);
					map.put("imgSmallList", imgSmallList);
					AppLog.info("SpaceNewActivity","----refreshUserMap: update imgSmallList:\n" + imgSmallList);
				}

				// 放回到userMap中
				userMap.putAll(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppLog.error("SpaceNewActivity","----refreshUserMap: error:\n" + e.getMessage(), e);
		}
	}

	/**
	 * The single entry point for redrawing the profile after data changes.
	 */
	final void refreshUserView() {
		renderUserInfo();
	}

	/**
	 * Returns the live map, not a copy; the chat case in onClick adds a key to it through this
	 * reference.
	 */
	HashMap<String, Object> getUserMap() {
		return this.userMap;
	}


	
	// 触发事件
	@Override
	public void onClick(View v) {
		// Menu ids come from the popup built in showMenu; the rest are the header, the sticky bar
		// and the toolbar.
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.menu_copy:
			// 拷贝
			if (selectedPosition>=0&&feedList.get(selectedPosition).get("desc")!=null) {
				KeyboardUtils.copyToClipboard(ValueUtil.toTrimmedString(feedList.get(selectedPosition).get("desc")), getContext());
			}
			dismissMenu();
			break;
		case R.id.menu_collect:
			// 收藏
			if (selectedPosition < 0) {
				dismissMenu();
				break;
			}
			@SuppressWarnings("unchecked")
			HashMap<String, Object> datamap = ((HashMap<String, Object>) feedList.get(selectedPosition));
			int objtype = ValueUtil.toInteger(datamap.get("obj_type"));
			String objid = ValueUtil.toTrimmedString(datamap.get("id"));
			if (TextUtils.isEmpty(objid)) {
				dismissMenu();
				break;
			}
			Log.d("SpaceNewActivity","position=="+selectedPosition+"收藏id="+objid);
			collectItem(objid, objtype);
			dismissMenu();
			break;
		case R.id.menu_report:
			// 举报
			reportItem();
			dismissMenu();
			break;
		// Only closes the menu.
		case R.id.menu_not_interested:
			// 不感兴趣to do
			dismissMenu();
			break;
		case R.id.lt_space_back_s:
		case R.id.lt_space_back:
			// The back buttons in the header and in the sticky bar both lead here.
			super.onBackPressed();
			break;
		case R.id.lt_space_right_s:
		case R.id.lt_space_right:		
			// An empty login id means nobody is logged in, so the login prompt is shown instead.
			if (TextUtils.isEmpty(currentUser.getUserId())) {
				DialogHelper.redirectToLogin(context);
			}else {
				ChatSettingActivity.start(context, userId, false);
				TransitionUtil.overrideTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
			break;
		case R.id.lt_add_fellow:
			if (TextUtils.isEmpty(currentUser.getUserId())) {
				DialogHelper.redirectToLogin(context);
			}
			else {
				// Uses the user_id held in userMap, not the userId field.
				followUser((String) userMap.get("user_id"));
			}		
			break;
		case R.id.lt_cancel_fellow: {
			// The confirm listener gets this activity; cancel leaves the follow state unchanged.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_App));
			builder.setMessage("\n" + "确定不再关注TA吗？\n").setPositiveButton("确定", new ConfirmDialogListener(this))
					.setNegativeButton("取消", new NoopDialogListener(this));
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			break;
		}
		case R.id.lt_to_chat:
			if (TextUtils.isEmpty(currentUser.getUserId())) {
				DialogHelper.redirectToLogin(context);
			}
			else {
				Intent intent = new Intent(context, ChatActivity.class);
				@SuppressWarnings("unchecked")
				Map otherUserInfo = (Map) getUserMap();
				otherUserInfo.put("avatar", (String)getUserMap().get("imageUrl"));
				AppLog.debug("SpaceNewActivity","打开聊天页面,userMap=" + otherUserInfo);
				Bundle bundle = new Bundle();  
				bundle.putSerializable("userMap", getUserMap());  
				intent.putExtras(bundle);
				startActivity(intent);
				TransitionUtil.overrideTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);	
			}			
			break;
		// 头部的数据事件
		case R.id.space_fellow: {
			Intent intent = new Intent(context, FellowListActivity.class);
			// String.valueOf lets a Long 0 from parseUserJson and a string "0" from the intent
			// both count as zero; in that case only a toast is shown.
			if (userMap.get("fellowN") == null || "0".equals(String.valueOf(userMap.get("fellowN")))) {
				ToastUtil.showToast(context, "暂没有关注的人");
				break;
			}
				
			intent.putExtra("title", "TA的关注(" + userMap.get("fellowN") + ")");
			intent.putExtra("user_id", (String)userMap.get("user_id"));
			// type 2 goes with the following list title, and type 3 in the fans case goes with the
			// fans title.
			intent.putExtra("type", 2);

			startActivity(intent);
			TransitionUtil.overrideTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		}
		case R.id.space_fans: {
			Intent intent = new Intent(context, FellowListActivity.class);
			if (userMap.get("fansN") == null || "0".equals(String.valueOf(userMap.get("fansN")))) {
				ToastUtil.showToast(context, "暂没有粉丝");
				break;
			}			
			intent.putExtra("title", "TA的粉丝(" + userMap.get("fansN") + ")");
			intent.putExtra("user_id", (String)userMap.get("user_id"));
			intent.putExtra("type", 3);
			startActivity(intent);
			TransitionUtil.overrideTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		}
		case R.id.lt_space_to_home: {
			// The home screen receives the whole userMap.
			SpaceHomeActivity.start(context, userMap);
			break;
		}
		default:
			break;
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		AppLog.debug("SpaceNewActivity","----onResume");		
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.debug("SpaceNewActivity","----onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLog.debug("SpaceNewActivity","----onStop");
	}

	@Override
	protected void onDestroy() {
		// The activity leaves the application's registry before the framework teardown.
		app.unregisterActivity(this);
		super.onDestroy();				
	}

	// 关注用户
	private void followUser(String userId) {
		// The buttons are swapped before the request returns, so the UI shows the new state at
		// once; SpaceFollowCallback receives this activity.
		this.addFellowLayout.setVisibility(View.GONE);
		this.cancelFellowLayout.setVisibility(View.VISIBLE);
		JsonMapRequest request = UserApi.requestAddFellow(userId, new SpaceFollowCallback(this));
		app.addRequest(request, "space");
	}

	// 取消关注
	final void unfollowUser(String userId) {
		// Mirrors followUser with the buttons swapped the other way.
		this.addFellowLayout.setVisibility(View.VISIBLE);
		this.cancelFellowLayout.setVisibility(View.GONE);
		JsonMapRequest request = UserApi.requestCancelFellow(userId, new SpaceUnfollowCallback(this));
		app.addRequest(request, "space");
	}

	// TAB显示加载
	private static final int TAB_AMOUNT = 3;
	/**
	 * tabLayouts and tabCursors are index-aligned by tab number; updateTabSelection relies on
	 * that.
	 */
	final List<LinearLayout> tabLayouts = new ArrayList<LinearLayout>(TAB_AMOUNT);
	final List<View> tabCursors = new ArrayList<View>(TAB_AMOUNT);
	/**
	 * Created with the activity, so the runnables it posts run on the UI thread.
	 */
	Handler handler = new Handler();

	private void initTabs() {

		// headerView是列表的头部布局

		headNameView = (TextView) findViewById(R.id.tv_space_head_name);
		LinearLayout ltSpaceBack = (LinearLayout) findViewById(R.id.lt_space_back_s);
		LinearLayout ltSapceRightS = (LinearLayout) findViewById(R.id.lt_space_right_s);
		ltSpaceBack.setOnClickListener(this);
		ltSapceRightS.setOnClickListener(this);
		
		View cursor;
		LinearLayout layout;
		tabLayouts.clear();
		tabCursors.clear();
		// The tab 0 and tab 2 branches also register the long-click and item-click listeners. Each
		// is attached once, for the whole list, not per tab.
		for (int i = 0; i < TAB_AMOUNT; i++) {
			boolean valid = true;
			switch (i) {
			case 0:
				layout = (LinearLayout) headerView.findViewById(R.id.lt_space_tab1);
				cursor = headerView.findViewById(R.id.space_cursor1);				
				listView.getRefreshableView().setOnItemLongClickListener(this);
				break;
			case 1:
				layout = (LinearLayout) headerView.findViewById(R.id.lt_space_tab2);
				cursor = headerView.findViewById(R.id.space_cursor2);		
				break;
			case 2:
				layout = (LinearLayout) headerView.findViewById(R.id.lt_space_tab3);
				cursor = headerView.findViewById(R.id.space_cursor3);
				listView.setOnItemClickListener(this);
				break;
			default:
				// Unreachable while TAB_AMOUNT is 3; valid keeps nulls out of the lists.
				valid = false;
				layout = null;
				cursor = null;
				break;
			}
			if (valid) {
				// Each tab's listener carries its index.
				layout.setOnClickListener(new SpaceTabClickListener(this,i));
				tabLayouts.add(layout);
				tabCursors.add(cursor);
			}
		}
		// The first tab starts out selected.
		updateTabSelection(0);
	}
	//选择不同的tab
	void clickTab(int id) {
		// Tabs 0 and 1 load only when their data is empty, so switching back reuses what was
		// loaded. Tab 2 always loads counts, which may come from cache.
		currentTab = id;
		updateTabSelection(id);
		switch (id) {
		case 0:
			if (feedList.size()==0) {//加载照片
				loadPictures(false,false);
			}
			break;
		case 1:
			if (albumMap.size()==0) {//加载相册
				loadAlbum(false, false);
			}
			break;
		case 2:
			if (countList.size()==0) {
				countList = UserApi.buildShareMenu(false);
			}			
			loadMoreFeeds(false);
			break;
		default:			
			break;
		}
		// Called at once, so the adapter switches to the new tab and the pull mode fits it before
		// any asynchronous result arrives; the render methods call it again when data lands.
		finishRefresh(null);
		// SpaceNewLocationRunnable runs 100 ms after the tab change.
		new Handler().postDelayed(new SpaceNewLocationRunnable(this), 100);
	}
	//第一项消息的图片
	private List<Map<String, Object>> feedList = new ArrayList<Map<String, Object>>();
	/**
	 * feedTotal is the server's total from "num"; together with feedPage and feedPageSize it
	 * decides whether more pages exist.
	 */
	Integer feedTotal = 0; //总数
	Integer feedPageSize = 10; //每页条数
	Integer feedPage = 0; //页码
	/**
	 * The JSON request body for the feed: lat, lng, limit and skip, the page index.
	 */
	public HashMap<String, Object> feedParams = new HashMap<String, Object>();
	/**
	 * Without isForce the cache is tried first. A cache hit always replaces the list, ignoring
	 * isRefresh. The progress bar shown here is hidden by finishRefresh.
	 */
	void loadPictures(boolean isForce,Boolean isRefresh) {
		String cache = null;
		if (!isForce) {
			cache = cacheStore.readRecent(false, userId);
		}
		progressBar.setVisibility(View.VISIBLE);
		if (cache != null) {
			renderFeedList(cache, false);
			Log.i("SpaceNewActivity","----renderPicsFromCache:命中缓存:尝试缓存命中:" + cache);
		} else {
			Log.i("SpaceNewActivity","----renderPicsFromCache:获取缓存失败, 异步请求数据!");
			JSONObject param = new JSONObject(feedParams);
			String url = ApiUrls.circleRecentListUrl(userId);
			Map params = ApiUrls.buildJsonParams(param);
			AppLog.debug("SpaceNewActivity","--请求url："+url+", params: "+params);			
			JsonMapRequest req = new JsonMapRequest(url, params, new SpaceNewPicsResponse(this,isRefresh), new SpaceNewPicsError(this));
			app.addRequest(req, "space");
		}		
	}
	/**
	 * 解析并显示RemdList的Pics
	 * @param isRefresh 为true时追加到列表，否则替换列表
	 */
	void renderFeedList(String cache, boolean isRefresh) {
		// Only obj_type 0 (person) and 1 (company) rows are kept; null rows and other types are
		// dropped.
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(cache);
			JSONArray array = json.optJSONArray("list");
			feedTotal = json.optInt("num", 0); //总条数
			List<Map<String, Object>> _feedList = new ArrayList<Map<String, Object>>();
			if (array != null && array.length() > 0) {
				for (int i=0; i < array.length(); i++) {
					JSONObject jRemd = array.optJSONObject(i);
					if (jRemd != null) {
						int objType = jRemd.optInt("obj_type");
						switch (objType) {
					  	case 0: //个人				  	
							RecommendRequest.addParsedUser(jRemd, _feedList);
							break;
						case 1: //企业
							CompanyApi.appendCompany(jRemd, _feedList);
							break;
						}
					}
				}
			}
			int size = _feedList.size();
			Log.e("SpaceNewActivity","----renderUI: " + size);
			// Append mode ignores an empty page. Replace mode clears the list even when the new
			// page is empty.
			if (isRefresh) {
				if (size > 0) {
					feedList.addAll(_feedList);
				}
			} else {
				feedList.clear();
				feedList.addAll(_feedList);
			}
			finishRefresh(null);
		} catch (JSONException e) {
			Log.e("SpaceNewActivity","----renderPicsFromRequest:请求错误: " + e.getMessage(),e);
			// Bad JSON ends the refresh with a toast, which also steps the page counter back.
			finishRefresh("亲,网络不给力~获取不到数据");
		}
	}
	/**
	 * Shared finish for every load: stops the refresh animation, steps the page back on failure
	 * (when msg is non-null), creates or switches the adapter, sets the pull mode and hides the
	 * progress bar.
	 */
	final void finishRefresh(String msg) {
		listView.onRefreshComplete();
		if (msg!=null) {
			// On failure, step back the page bumped by onPullUpToRefresh, never below 0, so the
			// next pull-up asks for the same page again. Only the current tab's page is stepped
			// back here.
			if (currentTab == 1) {
				albumPage = albumPage-1 < 0 ? 0 : albumPage-1;
			} else {
				feedPage = feedPage-1 < 0 ? 0 : feedPage-1;
			}
			ToastUtil.showToast(context, msg);
		}
		// A locked space gets no adapter change and no pulling.
		if (isLocked){
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}else{
			if (adapter == null) {
				// The first call creates the adapter over the three shared collections.
				adapter = new SpaceTabAdapter(context, app, albumMap, feedList, countList);
				listView.setAdapter(adapter);
			} else {
				adapter.switchTab(currentTab);
			}			
			boolean hasMore = false;
			switch (currentTab) {
			case 0:				
				// Example: 25 items, size 10, page 1 gives 25 > 20, so pulling up is allowed; at
				// page 2, 30 exceeds 25, so only pull-down remains.
				if (feedTotal>0 && feedTotal>(feedPage+1)*feedPageSize) {
					hasMore = true;
				}
				break;
			case 1:
				// Example: 50 photos, size 24, page 1 gives 50 > 48, so one more page remains.
				if (albumTotal>0) {
					hasMore = albumTotal>(albumPage+1)*albumPageSize;
				}
				break;
			}
			// Tab 2 never has more, so pulling up is enabled only on tabs 0 and 1 while pages
			// remain.
			if (hasMore) {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}else {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}		
		progressBar.setVisibility(View.GONE);
	}
	//tab2相册
	private HashMap<String,Object> albumMap = new HashMap<String, Object>();
	Integer albumTotal = 0; //总数
	Integer albumPageSize = 24; //每页条数
	Integer albumPage = 0; //页码
	public HashMap<String, Object> albumParams = new HashMap<String, Object>();
	private void loadAlbum(Boolean isForce,Boolean isRefresh) {
		// With no userId it returns before showing the progress bar, so nothing has to hide it.
		if (userId == null || "".equals(userId)) {
			Log.i("SpaceNewActivity","----loadAlbumData:userId为空，返回");
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		String cache = null;
		if (!isForce) {
			cache = cacheStore.readAlbum(isSelf,userId);
		}
		if (cache != null) {
			// A cache hit renders in replace mode.
			albumMap.clear();
			renderAlbum(cache, false);
			Log.i("SpaceNewActivity","----loadAlbumData:命中缓存:尝试缓存命中:");
		} else {
			Log.i("SpaceNewActivity","----loadAlbumData:获取缓存失败, 异步请求数据!");
			JSONObject param = new JSONObject(albumParams);
			String url = ApiUrls.userAlbumUrl(userId);
			Map params = ApiUrls.buildJsonParams(param);
			AppLog.debug("SpaceNewActivity","--请求url："+url+", params: "+params);			
			JsonMapRequest req = new JsonMapRequest(url, params, new AlbumLoadListener(this, isRefresh), new AlbumLoadErrorListener(this));
			app.addRequest(req, "space");
		}
	}
	/**
	 * In append mode the lists already stored in albumMap are extended; otherwise fresh lists
	 * replace them. getJSONArray throws when "list" is missing, which takes the error path.
	 */
	final void renderAlbum(String response, boolean isRefresh){
		try {
			JSONObject jsonObj = NBSJSONObjectInstrumentation.init(response);
			JSONArray array = jsonObj.getJSONArray("list");
			albumTotal = jsonObj.optInt("num", 0); //总条数
			List<String> smallUrlArr = null;
			List<String> bigUrlArr = null;
			if (isRefresh) {
				bigUrlArr = (List<String>) albumMap.get("imgBigList");
				smallUrlArr = (List<String>) albumMap.get("imgSmallList");
			}else {
				albumMap.clear();
				bigUrlArr = new ArrayList<String>();
				smallUrlArr = new ArrayList<String>();
			}			
			String[] bigAndSmallurls = null;
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonImg = array.optJSONObject(i);
				// Element 0 is the small url and element 1 the big one.
				bigAndSmallurls = ImageUrls.typedCoverUrls(jsonImg);
				String smallUrl= bigAndSmallurls[0];
				String bigUrl = bigAndSmallurls[1];
				smallUrlArr.add(smallUrl);
				bigUrlArr.add(bigUrl);
			}
			// The lists are stored back, which matters in replace mode, where they are new
			// objects.
			albumMap.put("imgSmallList", smallUrlArr);
			albumMap.put("imgBigList", bigUrlArr);
			finishRefresh(null);
			Log.i("SpaceNewActivity","----renderAlbum:done!");
		} catch (JSONException e) {
			Log.e("SpaceNewActivity","----反序列化数据错误: " + e.getMessage(), e);
			finishRefresh(" 亲,网络不给力~获取不到数据");
		}
	}
	
	//tab3的更多内容
	private List<Map<String, Object>> countList = new ArrayList<Map<String, Object>>();
	private long loveRemdCount = 0;
	/**
	 * Both are added to love_remd_n in the displayed liked count.
	 */
	private long extraLoveCount = 0, pendingLoveCount = 0;
	/**
	 * Counts have no paging; isForce only decides whether the cache is skipped.
	 */
	private void loadMoreFeeds(boolean isForce){
		String cache = null;
		if (!isForce) {
			cache = cacheStore.readMore(isSelf, userId);
		}
		
		if (cache != null) {
			renderCounts(cache);
			Log.i("SpaceNewActivity","----loadMoreData:命中缓存:尝试缓存命中:");
		} else {
			Log.i("SpaceNewActivity","----loadMoreData:获取缓存失败, 异步请求数据!");
			String url = ApiUrls.userMoreUrl(userId);
			Map params = ApiUrls.createCommonParams();
			AppLog.debug("SpaceNewActivity","--请求url："+url+", params: "+params);						
			JsonMapRequest req = new JsonMapRequest(url, params, new LoadMoreListener(this), new LoadMoreErrorListener(this));
			app.addRequest(req, "space");
		}
	}
	/**
	 * Example: remd_n 12 and love_remd_n 5 with both extras at 0 give "(12)" and "(5)". countList
	 * needs at least two entries.
	 */
	final void renderCounts(String jsonStr) {
		try {
			JSONObject jsonObj = NBSJSONObjectInstrumentation.init(jsonStr);
			if (jsonObj != null) {
				JSONObject map = (JSONObject) jsonObj.optJSONObject("map");
				if (map!=null) {
					long remdCount = map.optLong("remd_n");
					countList.get(0).put("count", "("+remdCount+")");
					loveRemdCount = map.optLong("love_remd_n");
					countList.get(1).put("count", "("+(loveRemdCount+extraLoveCount+pendingLoveCount)+")");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			finishRefresh(null);
		}
		// Lets the adapter pick up the new counts.
		finishRefresh(null);
	}

	//初始滚动条以及其配置
	private void initScrollListener(){
		// The footer is hidden only for one's own space.
		if (isSelf) {
			footerView.setVisibility(View.GONE);
		}else {
			footerView.setVisibility(View.VISIBLE);
		}
		moveLayout = (LinearLayout)headerView.findViewById(R.id.space_layout_move);
		staticLayout = (LinearLayout)findViewById(R.id.space_layout_static);
		// The sticky copy of the tab bar starts hidden; ListScrollListener receives this activity
		// and the inner list.
		staticLayout.setVisibility(View.GONE);
		ListView list = listView.getRefreshableView();
		listView.setOnScrollListener(new ListScrollListener(this, list));
	}
	//获取y值，供onScroll方法调用
	private Dictionary<Integer, Integer> itemHeights = new Hashtable<Integer, Integer>();
	/**
	 * Adds the first visible row's hidden part to the recorded heights of the rows above it.
	 * Example: first position 2 with top -30, and heights 200 and 50 for 0 and 1, gives 30 + 200 +
	 * 50 = 280.
	 */
	int computeScrollY(AbsListView view) {
        int scrollY = 0;
        int firstVisiblePosition = view.getFirstVisiblePosition();
        View firstVisibleItem = view.getChildAt(0);
        if (firstVisibleItem != null) {
            int top = firstVisibleItem.getTop();
            int itemTop = 0-top;
            scrollY = itemTop;
            itemHeights.put(firstVisiblePosition, firstVisibleItem.getHeight());
            for (int i=0; i <firstVisiblePosition; i++) {
                // Positions never recorded are skipped, so after a jump the result can be too
                // small.
                if (itemHeights.get(i) != null) {
                    scrollY += itemHeights.get(i);
                }
            }
        }
        return scrollY;
    }
	/**
	 * 更新UI状态
	 * @param tabId
	 */
	void updateTabSelection(int tabId) {
		// INVISIBLE rather than GONE keeps each cursor's space, so the tab row does not shift. A
		// tabId outside the range deselects every tab.
		for (int i = 0; i < tabLayouts.size(); i++) {
			boolean selected = (i == tabId);
			tabLayouts.get(i).setSelected(selected);
			tabCursors.get(i).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
	}
     //单击跳转事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("SpaceNewActivity","----onItemClick position="+position);
		if (currentTab == 2) {
			// On tab 2, the first data row (row 0) opens the user's shares and the second (row 1)
			// opens the shares they liked; other rows do nothing.
			switch (position - 3){
			case 0:	{		
				Intent intent = new Intent(context, AboutRemdActivity.class);
				intent.putExtra("type", 1);
				if (isSelf) {//显示标题
					intent.putExtra("title", "我的分享");
				}else {
					intent.putExtra("title", "TA的分享");
				}				
				intent.putExtra("userId", userId);
				startActivity(intent);
				break;
			}
			case 1:{
				Intent intent1 = new Intent(context, AboutRemdActivity.class);
				intent1.putExtra("title", "赞过的分享");
				intent1.putExtra("type",1);
				intent1.putExtra("lovedUser",userId);
				startActivity(intent1);
				break;
			}				
			}
		}else if (currentTab == 0) {
			// Example: position 5 maps to feedList index 2. obj_type 0 opens the recommendation
			// detail and 1 the company detail; other types open nothing.
			if (position >=3 && feedList.size()>position-3) {
				HashMap<String, Object> map = (HashMap<String, Object>) feedList.get(position-3);
				int type = ValueUtil.toInteger(map.get("obj_type"));
				Intent _intent = null;
				if (type==0) {
					_intent = new Intent(context, RemdDetailActivity.class);
				}else if (type==1) {
					_intent = new Intent(context, CompanyDetailActivity.class);
				}
				if (_intent!=null) {
					Bundle mBundle = new Bundle();  
					mBundle.putSerializable("data", map);  
					mBundle.putBoolean("isShowKeyboard", false);//设置软键盘是否显示
				    _intent.putExtras(mBundle);  
					startActivity(_intent);
				}
			}
		}
		// Runs even when no screen was started.
		TransitionUtil.overrideTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (currentTab) {
		case 0:
			// resetParams also resets album paging, then the feed reloads from the network in
			// replace mode.
			resetParams();
			loadPictures(true, false);
			break;
		case 1:
			// Only the album page goes back to 0.
			albumPage = 0;
			albumParams.put("skip", albumPage);
			loadAlbum(true,false);
			break;
		case 2:
			loadMoreFeeds(true);
			break;
		default:
			finishRefresh(null);
			break;
		}
		// The profile is fetched again on every pull-down, whatever the tab.
		requestUser();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (currentTab) {
		case 0:
			Log.d("SpaceNewActivity", "更多最新");
			// The page is bumped before the request; finishRefresh with a message steps it back if
			// the load fails.
			feedPage += 1;
			feedParams.put("skip", feedPage);
			loadPictures(true, true);
			break;
		case 1:
			albumPage += 1;
			albumParams.put("skip", albumPage);
			loadAlbum(true, true);
			break;
		case 2:
			finishRefresh(null);
			break;
		default:
			finishRefresh(null);
			break;
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AppLog.info("SpaceNewActivity", "----onItemLongClick，position="+position+","+view.getId()+",id="+id);
		
		// Only rows whose root view has no id open the menu, and only on the feed
		// tab. Returning true in every case consumes the long press, so no item click follows it.
		if (view.getId()==View.NO_ID&&currentTab == 0) {
			selectedPosition = position - 3;//因为上面有3行
			if (selectedPosition < 0 || selectedPosition >= feedList.size()) {//点开头或底部
				return true;
			}
			showMenu();
			// The popup fills the screen, centred on popup_layout.
			popupWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);
		}
		return true;
	}
	
	/**
	 * 长按Item弹出菜单，（删除+屏蔽）或（举报）
	 */
	public void showMenu() {
		// A new popup is built on each long press and replaces any earlier reference.
		View contentView = getLayoutInflater().inflate(R.layout.common_menu_popup, null);
		// set width and height
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);//MATCH_PARENT以此满屏，不然setOnTouchListener起不到作用
		// set animal style
		popupWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
		// set focusable应当每次都设置
		popupWindow.setFocusable(true);
		contentView.setOnTouchListener(new TouchDismissListener(this));
		LinearLayout ltDelete = (LinearLayout) contentView.findViewById(R.id.menu_delete);
		LinearLayout ltShield = (LinearLayout) contentView.findViewById(R.id.menu_shield);
		LinearLayout ltReport = (LinearLayout) contentView.findViewById(R.id.menu_report);
		LinearLayout ltCollect = (LinearLayout) contentView.findViewById(R.id.menu_collect);
		LinearLayout ltUnintresting = (LinearLayout) contentView.findViewById(R.id.menu_not_interested);
		LinearLayout ltCopy = (LinearLayout) contentView.findViewById(R.id.menu_copy);
		
		// The owner of the item gets delete and shield; anyone else gets report and not
		// interested. Collect and copy are always shown.
		if (myUserId != null && myUserId.equals(feedList.get(selectedPosition).get("user_id"))) {
			ltDelete.setVisibility(View.VISIBLE);
			ltShield.setVisibility(View.VISIBLE);
			ltReport.setVisibility(View.GONE);
			ltUnintresting.setVisibility(View.GONE);
		}else {
			ltDelete.setVisibility(View.GONE);
			ltShield.setVisibility(View.GONE);
			ltReport.setVisibility(View.VISIBLE);
			ltUnintresting.setVisibility(View.VISIBLE);
		}
		ltCollect.setVisibility(View.VISIBLE);
		ltCopy.setVisibility(View.VISIBLE);
		
		// Every item routes to onClick, which switches on these ids.
		ltDelete.setOnClickListener(this);
		ltShield.setOnClickListener(this);
		ltReport.setOnClickListener(this);
		ltCollect.setOnClickListener(this);
		ltCopy.setOnClickListener(this);
		ltUnintresting.setOnClickListener(this);
	}
	
	/**
	 * 撤销PopupWindow菜单
	 */
	public void dismissMenu() {
		// Cleared so the next long press builds a new popup.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	//添加到收藏
	private void collectItem(String objid, int objtype) {
		// AddCollectCallback receives this activity.
		JsonMapRequest request = RecommendRequest.postObjectAction(objid, objtype, new AddCollectCallback(this));
		app.addRequest(request, "space");
	}
	//举报
	private void reportItem() {
		// Returns when nothing is selected or the item's id is empty; otherwise it sends obj_type
		// and obj_id.
		if (selectedPosition<0||TextUtils.isEmpty(feedList.get(selectedPosition).get("id").toString())) {
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("obj_type", feedList.get(selectedPosition).get("obj_type"));
		params.put("obj_id", feedList.get(selectedPosition).get("id"));
		JsonMapRequest request = UserApi.requestWithHashParams(params, new ReportCallback(this));
		app.addRequest(request, "space");
	}
}
