/*
 * Shows a user's profile space, either the logged-in user's own or another user's, picking the
 * layout and actions from the isSelf flag. onCreate copies the user map passed through start,
 * compares its user_id with the logged-in id, sends an own-space visitor who is not logged in to
 * the login screen, builds the views, and posts a SpaceHomeLoadRunnable onto the main-thread
 * handler. All displayed data lives in the shared userMap. loadFromCache, refreshUserMap and
 * onActivityResult fill it, and resetView plus the single-row SpaceInfoAdapter draw it. Follow and
 * unfollow switch their buttons before sending the request, and profile edits come back through
 * onActivityResult with request code 5001.
 */
package com.tormelia.discover.nearuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.account.LoginActivity;
import com.tormelia.account.LoginPreference;
import com.tormelia.api.UserApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.common.view.HorizontalListView;
import com.tormelia.main.HeaderLayout;
import com.tormelia.message.ChatActivity;
import com.tormelia.message.ChatSettingActivity;
import com.tormelia.my.SpaceEditActivity;
import com.tormelia.storage.User;
import com.tormelia.storage.cache.MyspaceCache;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户空间主页
 */
public class SpaceHomeActivity extends SwipeBackActivity implements View.OnClickListener,
		com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Puts the map into a Bundle under "userMap" and sets backFlag to true, which onCreate reads
	 * into swipeEnabled. The cast after startActivity means context must be an Activity, or a
	 * ClassCastException is thrown.
	 */
	public static void start(Context context, HashMap<String, Object> userMap) {
		Intent intent = new Intent(context, SpaceHomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userMap", userMap);
		intent.putExtras(bundle);
		intent.putExtra("backFlag", true);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}
	/** 用户缓存服务对象 */
	MyspaceCache userCache = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// backFlag is true only when the page is opened through start; any other intent leaves
		// swipeEnabled false. It is read before super.onCreate runs.
		swipeEnabled = this.getIntent().getBooleanExtra("backFlag", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_activity_new);
		
		app = (BaseApplication)getApplication();
		context = this;
		imageLoader = ImageLoader.create(app.getRequestQueue());
		// currentUser is taken from BaseApplication.getCurrentUser() when the field is initialised, so
		// myUserId can be null when nobody is logged in.
		myUserId = currentUser.getUserId();
		
		userCache = new MyspaceCache(app);		
		
		//把当前Activity加入Appliciation
		app.registerActivity(this);
		
		Map<String, Object> extraUserMap =(HashMap<String, Object>)getIntent().getSerializableExtra("userMap");
		// userMap always starts as a new HashMap, so the later put and putAll calls have a target
		// even when no extra was passed.
		userMap = new HashMap<String, Object>();
		if (extraUserMap != null) {//外部加载
			userMap.putAll(extraUserMap);
			userId = ValueUtil.toTrimmedString(userMap.get("user_id"));
			// Self only when a user is logged in and the ids match, so opening your own id through
			// start still shows the own-space layout.
			isSelf = (myUserId != null && myUserId.equals(userId));
			Log.d("SpaceHomeActivity", "----从外部加载传入的userMap:串长度:" + extraUserMap.size());
		} else {
			// With no extra the page is the viewer's own space, and userId takes myUserId, which
			// may be null.
			isSelf = true;//是自己的空间
			userId = myUserId;
		}
		//需要从空间跳转，必须先登录
		if (isSelf && !getSession().isLogged()) {			
			// Finishing before initViews means no views are built, and the return skips loading
			// entirely.
			LoginActivity.start(context, false);
			this.finish();
			return;
		}
		initViews();
		
		// The own space always loads because the login check above has passed. Another user's
		// space loads only when userId is not null; otherwise only a toast is shown and the list
		// stays empty.
		if (isSelf || userId != null) {
			// Posting to the handler defers the load until after onCreate returns, still on the
			// main thread, where the Handler field was created.
			handler.post(new SpaceHomeLoadRunnable(this));
		}else{
			ToastUtil.showToast(this, "没有指定用户，找不到数据！");
		}
	}
	
	/** 空间主页的根布局 */
	LinearLayout spaceBgLayout;
	/** 右上角的布局 */
	private LinearLayout spaceRightLayout;
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The bottom toolbar and its three buttons belong to the activity layout, so they are
		// found in both branches.
		bottomToolLayout = (LinearLayout) findViewById(R.id.lt_bottom_tool);
		addFellowLayout = (LinearLayout) findViewById(R.id.lt_add_fellow);
		cancelFellowLayout = (LinearLayout) findViewById(R.id.lt_cancel_fellow);
		toChatLayout = (LinearLayout) findViewById(R.id.lt_to_chat);

		// The own space uses space_list_header with the edit button, follow and fan counts and a
		// love count. Others get my_space_header, the activity's HeaderLayout and the follow/chat
		// toolbar. fellowView, fansView, loveView, backLayout and spaceRightLayout are assigned
		// only in this branch, so resetView touches them only when isSelf.
		if (isSelf) {
			headerView = getLayoutInflater().inflate(R.layout.space_list_header, null);
			spaceRightLayout = (LinearLayout)headerView.findViewById(R.id.lt_space_right);
			spaceBgLayout = (LinearLayout)headerView.findViewById(R.id.lt_space_bg);
			//头部个人信息
			avatarView = (CircleImageView) headerView.findViewById(R.id.space_avatar);
			backLayout = (LinearLayout) headerView.findViewById(R.id.lt_space_back);
			nameView = (TextView) headerView.findViewById(R.id.space_user_name);
			genderLayout = (LinearLayout) headerView.findViewById(R.id.space_item_layout_gender);
			genderIcon = (ImageView) headerView.findViewById(R.id.space_item_iv_gender);
			ageView = (TextView) headerView.findViewById(R.id.space_item_tv_age);
			voiceView = (TextView) headerView.findViewById(R.id.space_user_voice);
			fellowView = (TextView) headerView.findViewById(R.id.space_fellow);
			fansView = (TextView) headerView.findViewById(R.id.space_fans);
			loveView =(TextView)headerView.findViewById(R.id.space_love_n);
			backLayout.setOnClickListener(this);
			
			spaceRightLayout.setVisibility(View.VISIBLE);
			spaceRightLayout.setOnClickListener(this);
			
			bottomToolLayout.setVisibility(View.GONE);
			// This second call wins, so the settings area starts hidden even though it was just
			// made visible and keeps its click listener.
			spaceRightLayout.setVisibility(View.GONE);//默认不显示
			backLayout.setVisibility(View.VISIBLE);
			fellowView.setOnClickListener(this);
			fansView.setOnClickListener(this);

			((LinearLayout)headerView.findViewById(R.id.space_layout_move)).setVisibility(View.GONE);
			headerView.findViewById(R.id.space_header_divider).setVisibility(View.GONE);
			((LinearLayout)headerView.findViewById(R.id.lt_time_distance)).setVisibility(View.GONE);
			TextView editeButton = (TextView) headerView.findViewById(R.id.btn_space_edite);//编辑按钮
			editeButton.setVisibility(View.VISIBLE);
			editeButton.setOnClickListener(this);
		} else {
			// For another user's space the activity's own title bar is shown, and its left area
			// acts as the back button.
			HeaderLayout headerLayout = (HeaderLayout) this.findViewById(R.id.space_home_header);
			headerLayout.setVisibility(View.VISIBLE);
			headerLayout.showRightText("TA的资料", "");
			headerLayout.leftLayout.setOnClickListener(this);

			headerView = getLayoutInflater().inflate(R.layout.my_space_header, null);
			((LinearLayout)headerView.findViewById(R.id.lt_home_forward)).setVisibility(View.GONE);
			avatarView = (CircleImageView) headerView.findViewById(R.id.my_space_avatar);
			nameView = (TextView) headerView.findViewById(R.id.my_space_name);
			genderLayout = (LinearLayout) headerView.findViewById(R.id.my_space_layout_gender);
			genderIcon = (ImageView) headerView.findViewById(R.id.my_space_gender);
			ageView = (TextView) headerView.findViewById(R.id.my_space_age);
			voiceView = (TextView) headerView.findViewById(R.id.my_space_voice);

			bottomToolLayout.setVisibility(View.VISIBLE);
			addFellowLayout.setOnClickListener(this);
			cancelFellowLayout.setOnClickListener(this);
			toChatLayout.setOnClickListener(this);
		}
		// Both headers are added before setAdapter, which ListView requires on older Android
		// versions. The profile header comes first and the progress header sits under it.
		listView = (PullToRefreshListView) findViewById(R.id.space_pulltorefresh_list);
		listView.getRefreshableView().addHeaderView(headerView);
		listView.getRefreshableView().setClickable(false);
		/**
		 * 显示进度条
		 */
		View progressHeaderLayout = getLayoutInflater().inflate(R.layout.comment_progress_header, listView.getRefreshableView(), false);
		progressBar = progressHeaderLayout.findViewById(R.id.progressbar);
		// The progress header stays in the list, but its bar starts hidden.
		progressBar.setVisibility(View.GONE);
		listView.getRefreshableView().addHeaderView(progressHeaderLayout);

		AppLog.debug("SpaceHomeActivity", "findView usermap=" + userMap);

		// The adapter always has exactly one row, built from userMap.
		adapter = new SpaceInfoAdapter();
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(this);
	}

	/** 进度条 */
	private View progressBar;
	/** 基础上下文对象 */
	Context context;
	
	/** 图片异步加载对象 */
	ImageLoader imageLoader;
	
	/** 头像 */
	CircleImageView avatarView;
	/** 昵称 */
	TextView nameView;
	/** 性别布局 */
	LinearLayout genderLayout;
	/** 性别图标*/
	ImageView genderIcon;
	/** 年龄*/
	TextView ageView;
	/** 心情宣言 */
	TextView voiceView;
	/** 关注数 */
	TextView fellowView;
	/** 粉丝数 */
	TextView fansView;
	/** 爱心数 */
	TextView loveView;
	/** 返回按钮 */
	LinearLayout backLayout;
	/** 底部工具栏 */
	LinearLayout bottomToolLayout;
	/** 加关注按钮 */
	LinearLayout addFellowLayout;
	/** 取消关注按钮 */
	LinearLayout cancelFellowLayout;
	/** 对话按钮 */
	LinearLayout toChatLayout;
	/** 下拉刷新列表 */
	PullToRefreshListView listView;
	/** 列表适配器 */
	SpaceInfoAdapter adapter;

	/** 头部对象 */
	View headerView;
	/** 全局对象 */
	private BaseApplication app;
	/** 负责主线程的 Handler */
	Handler handler = new Handler();
	/** 当前是否看自己的空间：true是，false否 */
	boolean isSelf = false;

	/** 用户Map对象 */
	HashMap<String, Object> userMap = null;

	/** 我的用户标识 */
	String myUserId = null;

	/** 当前用户标识 */
	String userId = null;

	/** 当前登录用户 */
	private User currentUser = BaseApplication.getCurrentUser();

	/**
	 * 尝试从缓存获取用户信息，千万别阻塞主线程！ 如果缓存命中立即更新UI并返回true，否则返回false
	 */
	final boolean loadFromCache() {
		// result is never set to true, so both early returns report a cache miss. Both hit paths
		// end in refreshSpaceUI and return true.
		boolean result = false;
		if (isSelf) {// 自己空间
			userId = myUserId;
			// A hit requires the cached map to contain user_id, and it replaces userMap wholesale,
			// dropping anything copied from the intent extra.
			HashMap<String, Object> cachedData = userCache.readMyspaceMap(myUserId);
			if (cachedData != null && cachedData.containsKey("user_id")) {// 缓存命中
				AppLog.info("SpaceHomeActivity", "----我的空间:缓存命中:hashMap字段数=" + cachedData.size());
				userMap = cachedData;
			} else {
				AppLog.info("SpaceHomeActivity", "----我的空间:缓存没有命中:使用个人数据");
				// On a miss a few fields are seeded from the current user so the page has
				// something to show. The method returns false without redrawing.
				User user = BaseApplication.getCurrentUser();
				userMap.put("user_id", user.getUserId());
				userMap.put("user_name", user.getName());
				userMap.put("imageUrl", user.getPtKey());
				userMap.put("age", user.getAge());
				userMap.put("birthdate", user.getAvatar());
				return result;// 没有命中缓存，需要从网络请求该用户数据
			}
		} else {// 他人空间
			// The profile cache holds the raw response string. refreshUserMap parses it exactly
			// like a network reply, so it must carry status true and a map object for anything to
			// change.
			String cachedData = userCache.readProfile(userId);
			if (cachedData == null || "".equals(cachedData)) {
				AppLog.info("SpaceHomeActivity", "----他的空间:尝试命中缓存失败，网络请求数据");
				return result;// 没有命中缓存，需要从网络请求该用户数据
			} else {// 缓存命中
				AppLog.info("SpaceHomeActivity", "----他的空间:缓存命中:串长度=" + cachedData.length());
				refreshUserMap(cachedData);
			}
		}
		this.refreshSpaceUI();
		return true;
	}

	/**
	 * 从网络请求数据，千万别阻塞主线程！
	 */
	final void loadFromNetwork() {
		// The request is queued under the "space" tag. Its reply and error go to
		// SpaceHomeRenderResponse and SpaceHomeRenderError, which hold this activity.
		// Pull-to-refresh also lands here.
		String url = ApiUrls.userInfoUrl(userId);
		Map<String, String> params = ApiUrls.createCommonParams();
		AppLog.debug("SpaceHomeActivity", "----renderFromRequest:请求url=" + url + ", params=" + params);
		JsonMapRequest request = new JsonMapRequest(url, (Map) params, new SpaceHomeRenderResponse(this), new SpaceHomeRenderError(this));
		app.addRequest(request, "space");
	}

	/**
	 * 利用最新的json数据更新userMap
	 */
	void refreshUserMap(String response) {
		// Expects a response of the form {"status":true,"map":{...}}. The parsed fields go into a
		// fresh map that is then merged with putAll, so keys not listed here keep their old
		// values. Listed keys are overwritten with opt defaults when absent; for example, a
		// missing age becomes 0 and a missing school becomes "".
		try {
			JSONObject obj = NBSJSONObjectInstrumentation.init(response);
			if (obj.optBoolean("status")) {
				JSONObject userObj = obj.getJSONObject("map");
				AppLog.debug("SpaceHomeActivity", "----refreshUserMap: 解析的json数据:串长度:" + userObj.length());
				Map<String, Object> map = new HashMap<String, Object>();
				// The server's user_id replaces userId, falling back to the current value when
				// absent.
				userId = userObj.optString("user_id", userId);//重置userId
				map.put("user_id", userId);// 用户账号
				map.put("user_name", userObj.optString("user_name"));// 用户姓名
				map.put("sex", userObj.optString("sex"));// 性别
				map.put("age", userObj.optInt("age"));// 年龄
				map.put("birthdate", userObj.optString("birthdate"));// 生日
				map.put("email", userObj.optString("email"));// 邮箱
				map.put("residence", userObj.optString("residence"));// 居住地
				map.put("voice", userObj.optString("voice"));// 心情宣言（签名）
				map.put("school", userObj.optString("school"));// 学校
				map.put("job", userObj.optString("job"));// 工作
				map.put("interest", userObj.optString("interest"));// 兴趣
				// Both times are converted by DateUtil before storing, so the map holds display
				// text rather than the raw server strings.
				String formatLogTime = DateUtil.formatFriendly(DateUtil.toDate(userObj.optString("log_time")),"4");
				map.put("log_time", formatLogTime);// 最后一次登录时间
				String formatDate = DateUtil.formatDate(DateUtil.toDate(userObj.optString("create_date")));
				map.put("create_date", formatDate);// 注册时间
				// Without log_loc the distance stays 0.0 and is stored as "0.0km". With it,
				// GeoUtils compares the logged position with the viewer's coordinates, and string
				// concatenation gives, for example, 3.25 → "3.25km".
				double km = 0.0;
				JSONObject logObj = userObj.optJSONObject("log_loc");
				if (logObj != null) {
					km = GeoUtils.calculateDistance(logObj.optDouble("lat"), logObj.optDouble("lng"), 
							currentUser.getLatitude(), currentUser.getLongitude());
					map.put("lat", logObj.optDouble("lat"));
					map.put("lng", logObj.optDouble("lng"));
				}
				map.put("distance", km + "km");// 距离多远
				map.put("desc", userObj.optString("desc"));// 个人介绍
				// optLong yields 0 for missing counts, which onClick treats as having nobody to
				// list.
				long fellowNum = userObj.optLong("fellow_n");
				long fansNum = userObj.optLong("fans_n");
				map.put("fellowN", fellowNum);
				map.put("fansN", fansNum);// 粉丝

				AppLog.debug("SpaceHomeActivity", "----userObj.relation ==" + userObj.optInt("relation"));
				// 与该用户的关注关系
				map.put("relation", userObj.optInt("relation"));

				// 爱好列表
				JSONArray hobbyArray = userObj.optJSONArray("hobbys");
				List<String> arrayList = new ArrayList<String>();
				if (hobbyArray != null && hobbyArray.length() > 0) {
					for (int i = 0; i < hobbyArray.length(); i++) {
						// Each hobby is cast straight to String. An absent or empty array gives an
						// empty list rather than null.
						arrayList.add((String) hobbyArray.get(i));
					}
				}
				map.put("hobby_list", arrayList);// 爱好

				// 城市信息
				map.put("city_id", userObj.optString("city_id"));
				map.put("city_name", userObj.optString("city_name"));
				map.put("love_n", userObj.optInt("love_n"));
				
				// While the is_upload_img flag in the current map is true, the server avatar is
				// not applied and the existing imageUrl is kept. is_upload_pics guards the album
				// lists the same way.
				if(!ValueUtil.toBoolean(userMap.get("is_upload_img"))){
					map.put("imageUrl", ImageUrls.albumUrlFromPtKey(userObj));
					AppLog.info("SpaceHomeActivity", "----refreshUserMap: update imgUrl");//调试代码
				}
				if(!ValueUtil.toBoolean(userMap.get("is_upload_pics"))){
					// 相册图片
					JSONArray mapArray = userObj.optJSONArray("pics");
					List<String> bigList = new ArrayList<String>();
					List<String> smallList = new ArrayList<String>();
					if (mapArray != null && mapArray.length() > 0) {
						for (int i = 0; i < mapArray.length(); i++) {
							JSONObject jsonObject = mapArray.getJSONObject(i);
							// Index 0 of the pair is the small URL and index 1 the big one.
							// Appending both in the same loop keeps the lists parallel, so
							// position i refers to the same photo in each.
							String[] imagePair = ImageUrls.albumUrlsFromUkey(jsonObject);
							String smallUrl = imagePair[0];
							String bigUrl = imagePair[1];
							smallList.add(smallUrl);
							bigList.add(bigUrl);
						}
					}
					map.put("imgBigList", bigList);
					map.put("imgSmallList", smallList);
					AppLog.info("SpaceHomeActivity", "----refreshUserMap: update imgSmallList:\n" + smallList);
				}
				
				userMap.putAll(map);//更新userMap
			}

			// 是自己的空间时，更新应用程序范围内的头像
			if (isSelf && userMap.get("imgSmallList") != null) {
				List<String> imgSmallList = (List<String>) userMap.get("imgSmallList");
				if (imgSmallList.size() > 0 && !"".equals(imgSmallList.get(0))) {
					AppLog.info("SpaceHomeActivity", "更新Application头像：" + imgSmallList.get(0));
					String pKey = ValueUtil.toTrimmedString(imgSmallList.get(0));
					String avatarUrl;
					if(BitmapUtils.isLocalFile(pKey)){//本地文件头像，缓存
						BitmapUtils.cacheLocalFile(pKey);
					}else{
						pKey = BitmapUtils.downloadToLocal(pKey);
					}
					// The key is stored in the current user and the login preferences. imageUrl is
					// read back from currentUser, and the whole map is written to the own-space
					// cache here.
					currentUser.setPtKey(pKey);
					avatarUrl = currentUser.getPtKey();
					//应用偏好设置文件中更新头像
					LoginPreference.getInstance(this).setPtKey(pKey);
					userMap.put("imageUrl", avatarUrl);
					userCache.writeMyspaceMap(myUserId, userMap);
					AppLog.info("SpaceHomeActivity", "更新Application头像：" + avatarUrl);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppLog.error("SpaceHomeActivity", "----refreshUserMap: error:\n" + e.getMessage(), e);
		}
	}

	/** 使用 userMap 刷新 UI视图，主线程 */
	final void refreshSpaceUI() {
		// Redraws the header, ends any pull-to-refresh in progress, and rebinds the list row.
		this.resetView();
		finishRefresh(null);
		AppLog.debug("SpaceHomeActivity", "refreshSpaceUI userMap=" + userMap);
		adapter.notifyDataSetChanged();
	}

	/** 重绘视图 */
	private void resetView() {
		AppLog.debug("SpaceHomeActivity", "----resetView:begin");//调试代码
		nameView.setText((String) userMap.get("user_name"));

		String sex = (String) userMap.get("sex");

		// 性别图标
		if ("男".equals(sex)) {
			genderIcon.setImageResource(R.drawable.ic_user_male);
			genderLayout.setBackgroundResource(R.drawable.bg_gender_male);
		} else if ("女".equals(sex)) {
			genderIcon.setImageResource(R.drawable.ic_user_famale);
			genderLayout.setBackgroundResource(R.drawable.bg_gender_famal);
		}
		ageView.setText(ValueUtil.toTrimmedString(userMap.get("age")));

		// The placeholder prompt appears only on the viewer's own empty signature; other users'
		// empty signatures show blank.
		if (isSelf && TextUtils.isEmpty(ValueUtil.toTrimmedString(userMap.get("voice")))) {
			voiceView.setText("这儿有点空呢，快补充一下~");
		} else {
			voiceView.setText(ValueUtil.toTrimmedString(userMap.get("voice")));
		}

		// 加载头像图片
		String imageURL = null;
		// The first small album image takes priority as the avatar, and imageUrl is the fallback
		// when there is no album.
		List<String> imgSmallList = (List<String>) userMap.get("imgSmallList");
		if (imgSmallList != null && imgSmallList.size() > 0) {
			imageURL = (String) imgSmallList.get(0);
		} else {
			imageURL = ValueUtil.toTrimmedString(userMap.get("imageUrl"));
		}
		// The view's tag is set to the URL being loaded, and that same URL goes to the listener
		// and progress callback.
		avatarView.setTag(imageURL);
		// Female avatar for "女", male default for anything else, including an empty or missing
		// sex. It is used for both the loading and the error images.
		int avatarResId = R.drawable.avatar_man;
		if ("女".equals(sex)) {
			avatarResId = R.drawable.avatar_female;
		}
		avatarView.setDrawingCacheEnabled(true);
		ImageLoader.ImageListener listener = ImageLoader.createListener(avatarView, imageURL,
				avatarResId, avatarResId, new ImageProgressCallback(this, imageURL));
		imageLoader.display(imageURL, avatarView, listener, 100, avatarResId);

		if (isSelf) {
			// Counts are appended to the label, e.g. fellowN 12 → "关注12". A missing count leaves
			// only the label.
			fellowView.setText("关注" + (userMap.get("fellowN") == null ? "" : userMap.get("fellowN")));
			fansView.setText("粉丝" + (userMap.get("fansN") == null ? "" : userMap.get("fansN")));
			loveView.setText(ValueUtil.toTrimmedString(userMap.get("love_n")));
			bottomToolLayout.setVisibility(View.GONE);//自己空间，不要底部关注聊天工具栏
		} else {
			// A relation of 2 or more counts as already followed and shows the cancel button; 0 or
			// 1 shows the follow button.
			if (ValueUtil.toInteger(userMap.get("relation")) >= 2) {// 已经关注
				bottomToolLayout.setVisibility(View.VISIBLE);
				addFellowLayout.setVisibility(View.GONE);
				cancelFellowLayout.setVisibility(View.VISIBLE);
			} else {
				bottomToolLayout.setVisibility(View.VISIBLE);
				addFellowLayout.setVisibility(View.VISIBLE);
				cancelFellowLayout.setVisibility(View.GONE);
			}
		}
		
		// Rebinds the single row so the album strip and detail fields follow the updated map.
		adapter.notifyDataSetChanged();//刷新图片列表
	}

	/**
	 * Carries a reference to the outer activity into SpacePhotoClickListener.
	 */
	class SpaceHomePhotoHolder {
		final SpaceHomeActivity activity = SpaceHomeActivity.this;
	}

	/**
	 * Every getView rebinds all detail fields from the current userMap, so notifyDataSetChanged is
	 * how the row picks up changes to the map.
	 */
	class SpaceInfoAdapter extends BaseAdapter {

		class ViewHolder {
			/** 照片列表 */
			HorizontalListView galleryList;
			/** 星座 */
			private TextView astroView;
			/** 口令 */
			private TextView userIdView;
			/** 居住地 */
			private TextView residenceView;
			/** 学校 */
			private TextView schoolView;
			/** 工作 */
			private TextView jobView;
			/** 兴趣 */
			private TextView interestView;
			/** 个人介绍 */
			private TextView descView;
			/** 注册时间 */
			private TextView registDateView;

			/** 照片适配器 */
			SpaceAlbumAdapter picAdapter;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is created on each call, but it is replaced by the recycled view's
			// tag when convertView already exists.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.space_home, null);
				// 找到控件
				holder.galleryList = (HorizontalListView) convertView.findViewById(R.id.horizon_listview);
				holder.residenceView = (TextView) convertView.findViewById(R.id.space_home_residence);
				holder.astroView = (TextView) convertView.findViewById(R.id.space_home_astro);// 星座
				holder.userIdView = (TextView) convertView.findViewById(R.id.space_home_user_id);// 用户账号
				holder.schoolView = (TextView) convertView.findViewById(R.id.space_home_school);// 学校
				holder.jobView = (TextView) convertView.findViewById(R.id.space_home_job);// 工作
				holder.interestView = (TextView) convertView.findViewById(R.id.space_home_interest);// 兴趣
				holder.descView = (TextView) convertView.findViewById(R.id.space_home_desc);// 个人介绍
				holder.registDateView = (TextView) convertView.findViewById(R.id.space_home_regist_date);// 注册时间
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// When the birthdate cannot be parsed into a Date, the "星座" label is shown instead of
			// a computed constellation.
			Date dateOfBirth = DateUtil.toDate(ValueUtil.toTrimmedString(userMap.get("birthdate")));
			if(dateOfBirth != null){
				holder.astroView.setText(DensityUtils.getConstellation(dateOfBirth));// 星座
			}else{
				holder.astroView.setText("星座");
			}
			holder.userIdView.setText(ValueUtil.toTrimmedString(userMap.get("user_id")));// 用户账号
			holder.residenceView.setText(ValueUtil.toTrimmedString(userMap.get("city_name")));// 居住地
			holder.schoolView.setText(ValueUtil.toTrimmedString(userMap.get("school")));// 学校
			holder.jobView.setText(ValueUtil.toTrimmedString(userMap.get("job")));// 工作
			List<String> interestList = (List<String>) userMap.get("hobby_list");
			// The hobby list from refreshUserMap goes to ValueUtil.join with a comma separator.
			holder.interestView.setText(ValueUtil.join(interestList, ","));// 兴趣爱好
			holder.descView.setText(ValueUtil.toTrimmedString(userMap.get("desc")));// 个人介绍
			holder.registDateView.setText(ValueUtil.toTrimmedString(userMap.get("create_date")));// 注册时间

			// 加载照片list
			ArrayList<String> bigList = (ArrayList<String>) userMap.get("imgBigList");
			ArrayList<String> smallList = (ArrayList<String>) userMap.get("imgSmallList");
			String sex = ValueUtil.toTrimmedString(userMap.get("sex"));
			holder.picAdapter = new SpaceAlbumAdapter(context, smallList,sex);
			holder.galleryList.setAdapter(holder.picAdapter);
			holder.galleryList.setOnItemClickListener(new SpacePhotoClickListener(new SpaceHomePhotoHolder(), bigList, smallList));
			return convertView;
		}
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// Back closes via super.onBackPressed. Follow, chat and settings first send users with no
		// login id to the login dialog; unfollow performs no such check.
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.lt_space_back:
			super.onBackPressed();
			break;
		case R.id.lt_add_fellow:
			if (TextUtils.isEmpty(currentUser.getUserId())) {
				DialogHelper.redirectToLogin(context);
			} else {
				String userId = (String) userMap.get("user_id");
				requestFollow(userId);
			}
			break;
		case R.id.lt_cancel_fellow:
			String userId = (String) userMap.get("user_id");
			requestUnfollow(userId);
			break;
		case R.id.lt_to_chat:// 私信
			if (TextUtils.isEmpty(currentUser.getUserId())) {
				DialogHelper.redirectToLogin(context);
			} else {
				Intent intent = new Intent(context, ChatActivity.class);
				// The chat screen receives the whole live userMap, with imageUrl copied under an
				// extra "avatar" key.
				userMap.put("avatar", (String)userMap.get("imageUrl"));
				AppLog.debug("SpaceHomeActivity", "打开聊天页面,userMap=" + getUserMap());
				Bundle bundle = new Bundle();
				bundle.putSerializable("userMap", getUserMap());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.lt_space_right://设置按钮,跳转到聊天设置页
			if (TextUtils.isEmpty(currentUser.getUserId())) {
				DialogHelper.redirectToLogin(context);
			} else {
				ChatSettingActivity.start(context, this.userId,false);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
			break;
		case R.id.space_fellow:
			Intent intent = new Intent(context, FellowListActivity.class);
			// The count is compared as a string, so a Long 0 becomes "0" and shows the toast
			// instead of opening an empty list.
			if (userMap.get("fellowN") == null || "0".equals(String.valueOf(userMap.get("fellowN")))) {
				ToastUtil.showToast(context, "暂没有关注的人");
				break;
			}
			// Titles embed the count, e.g. "我的关注(12)". Type 2 opens the following list and type 3
			// the fan list.
			intent.putExtra("title", isSelf ? "我的关注(" + userMap.get("fellowN") + ")" : "TA的关注(" + userMap.get("fellowN") + ")");
			intent.putExtra("user_id", (String) userMap.get("user_id"));
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.space_fans:
			Intent intent1 = new Intent(context, FellowListActivity.class);
			if (userMap.get("fansN") == null || "0".equals(String.valueOf(userMap.get("fansN")))) {
				ToastUtil.showToast(context, "暂没有粉丝");
				break;
			}
			intent1.putExtra("title", isSelf ? "我的粉丝(" + userMap.get("fansN") + ")" : "TA的粉丝(" + userMap.get("fansN") + ")");
			intent1.putExtra("user_id", (String) userMap.get("user_id"));
			intent1.putExtra("type", 3);
			startActivity(intent1);
			break;
		case R.id.space_avatar://点击头像
			if(isSelf){
				Intent intent2 = new Intent(context, SpaceEditActivity.class);
				startActivityForResult(intent2, 5001);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
			break;
		case R.id.btn_space_edite://编辑按钮
			// Both edit entry points use request code 5001, which onActivityResult handles.
			Intent intent3 = new Intent(context, SpaceEditActivity.class);
			startActivityForResult(intent3, 5001);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		}
	}
	
	/**
	 * 处理编辑页面返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 5001 with RESULT_OK and a userMap extra updates anything. isUploadPics is
		// removed from the returned map before merging, so that flag never lands in userMap.
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 5001://更新空间
				if(resultCode == Activity.RESULT_OK){
					HashMap<String, Object> dataMap = (HashMap<String, Object>)data.getSerializableExtra("userMap");
					if(dataMap != null){
						AppLog.debug("SpaceHomeActivity", "----更新返回：\n" + dataMap);
						boolean isUploadPics = ValueUtil.toBoolean(dataMap.remove("isUploadPics"));
						userMap.putAll(dataMap);
						// The merged map goes to the login preferences, the app reloads the
						// account, and the cache upload flags are updated before the redraw.
						LoginPreference.updateUserInfo(context, userMap);
						app.loadAccount();
						userCache.updateUploadFlags(myUserId, userMap, false, isUploadPics);//更新缓存中最新的数据
						this.refreshSpaceUI();//刷新界面
					}else{
						AppLog.info("SpaceHomeActivity", "----更新返回:没有更新!");
					}
					
				}
             break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.debug("SpaceHomeActivity", "----onResume");//调试代码
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.debug("SpaceHomeActivity", "----onPause");//调试代码
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLog.debug("SpaceHomeActivity", "----onStop");//调试代码
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerActivity in onCreate. It also runs after the login-redirect finish,
		// because registration happened before that check.
		app.unregisterActivity(this);
		super.onDestroy();
	}

	/**
	 * 请求关注
	 */
	private void requestFollow(String userId) {
		// The buttons switch before the request is sent, so the page shows the new state
		// immediately. FollowCallback receives this activity.
		addFellowLayout.setVisibility(View.GONE);
		cancelFellowLayout.setVisibility(View.VISIBLE);

		JsonMapRequest request = UserApi.requestAddFellow(userId, new FollowCallback(this));
		app.addRequest(request, "space");
	}

	/**
	 * 请求取消关注
	 */
	private void requestUnfollow(String userId) {
		// Mirrors requestFollow: the follow button is restored before the cancel request is sent.
		addFellowLayout.setVisibility(View.VISIBLE);
		cancelFellowLayout.setVisibility(View.GONE);
		JsonMapRequest request = UserApi.requestCancelFellow(userId, new UnfollowCallback(this));
		app.addRequest(request, "space");
	}

	/**
	 * The tag argument is ignored; this only stops the pull-to-refresh indicator.
	 */
	private void finishRefresh(String tag) {
		listView.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		// Pulling down reloads from the network; pulling up does nothing.
		loadFromNetwork();
	}

	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Returns the live map rather than a copy, so callers that modify it change what the page
	 * shows.
	 */
	HashMap<String, Object> getUserMap() {
		return this.userMap;
	}
}
