/*
 * Shows the details of one destination: its image pager, name, distance, address, reason, rating,
 * long description, up to two related recommendations, a comment list, and buttons for map, share
 * and comment. onCreate loads the layout and helpers, then readIntent reads the extras, builds the
 * header views through initHeader, and posts a DestDetailRefreshRunnable 500 ms later. parseDetail
 * takes a detail response string, replaces imageList with the returned pictures and refreshes the
 * header, and the pager adapter reads imageList as its data. The comment popup and the share popup
 * are both held in popupWindow, and myComment and myScore carry the last sent comment into the
 * next comment popup.
 */
package com.tormelia.dest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.api.RecommendRequest;
import com.tormelia.share.SharePopupWindow;
import com.tormelia.share.helper.QqShareManager;
import com.tormelia.share.weibo.WeiboShareManager;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackFmtActivity;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.EmoteEditText;
import com.tormelia.common.view.EmoteInputView;
import com.tormelia.common.view.FixedViewPager;
import com.tormelia.discover.nearuser.AboutRemdActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.message.WebMapActivity;
import com.tormelia.nearby.remd.CommentFmt;
import com.tormelia.nearby.remd.RemdDetailActivity;
import com.tormelia.plugin.photoview.PhotoView;
import com.tormelia.storage.User;
import com.tormelia.storage.cache.RemdCache;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景点详细页，展示图片、介绍。
 */
public class DestDetailActivity extends SwipeBackFmtActivity implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {
	/**
	 * Static title bar from the activity layout; initHeader copies its screen x and y into
	 * location.
	 */
	RelativeLayout titleLayout;
	LinearLayout detailLayout;
	public TextView titleView;
	private TextView nameView;
	private TextView distanceView;
	private TextView addressView;
	private TextView reasonView;
	TextView pageIndicator;
	private TextView contentView;
	public RatingBar scoreBar;
	public TextView scoreView;
	private LinearLayout spinnerArrow;

	Context context;
	FixedViewPager imageViewPager;
	private BaseApplication app;
	private ImagePagerAdapter imagePagerAdapter;
	/**
	 * Each entry maps img_small and img_big to URL strings. The pager adapter's count and pages
	 * come from this list, so it must be followed by notifyDataSetChanged whenever it changes,
	 * which showImages does.
	 */
	final List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
	com.tormelia.storage.image.ImageLoader imageLoader;
	private com.tormelia.storage.cache.RemdCache localStore;
	private User user;

	public String destId;
	private double latitude;
	private double longitude;
	String destName;
	private String enName;
	String imageUrl;
	String address;
	String reason;
	/**
	 * Picks the map screen in onClick. It is set first from the intent's country_id and then set
	 * again from the detail response.
	 */
	private boolean overseas = false;
	private ViewPager.OnPageChangeListener pageChangeListener = new DestDetailPageChangeListener(this);
	private LinearLayout bottomLayout;
	private RatingBar writeRatingBar;

	Bitmap bitmap;
	/**
	 * Holds whichever popup was opened last, the comment popup or the share popup, so dismissPopup
	 * closes that one.
	 */
	PopupWindow popupWindow;
	public HashMap<String, Object> extraMap = new HashMap<String, Object>();

	CommentFmt commentFragment;
	private FragmentManager fragmentManager;

	private EmoteInputView emoteInput;
	private LinearLayout emoteLayout;
	private LinearLayout emoteButton;
	private TextView sendButton;
	public EmoteEditText commentEdit;

	// 顶部标题上的返回按钮
	private LinearLayout titleBack;
	// 顶部标题上的查看地图按钮
	private LinearLayout titleMap;
	// 顶部标题上的分享按钮
	private LinearLayout headerShare;

	// 头部标题上的返回按钮
	private LinearLayout headerBack;
	// 头部标题上的查看地图按钮
	private LinearLayout headerMap;
	// 头部标题上的分享按钮
	private LinearLayout headerShareLayout;
	// 相似景点游记数量
	int remdCount = 0;
	private LinearLayout similarLayout;
	private TextView similarCountView;
	/**
	 * Related recommendations parsed in parseDetail; only the first two are shown and can be
	 * opened.
	 */
	private final List<Map<String, Object>> similarRemds = new ArrayList<Map<String, Object>>();
	private ImageView similarAvatar1;
	private ImageView similarAvatar2;
	private TextView similarDest1;
	private TextView similarTime1;
	private TextView similarDest2;
	private TextView similarTime2;
	private RelativeLayout similarItem1;
	private RelativeLayout similarItem2;

	/**
	 * The what code of the messages that onTouch posts to handler.
	 */
	int touchWhat = -9983761;
	Handler handler = new DestDetailScrollHandler(this);
	/**
	 * Screen x and y pairs, filled by getLocationOnScreen.
	 */
	int[] location = new int[2];
	int[] windowLocation = new int[2];

	public View headerView;

	/**
	 * Score as received in the intent's total extra; the rating bar shows it halved and the text
	 * view shows it unchanged.
	 */
	public int score;
	public String myComment;
	/**
	 * Last sent score, the star rating doubled, so 4.5 stars becomes 9.
	 */
	public int myScore;

	/**
	 * Read by onItemClick by list position; each entry must be a HashMap for the cast there to
	 * succeed.
	 */
	private List<Map<String, Object>> remdList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle arg0) {
		// setContentView must come before any findViewById. The image loader and the fragment
		// manager are set before readIntent, because initHeader, which it calls, uses the fragment
		// manager to add the comment list.
		super.onCreate(arg0);
		setContentView(R.layout.dest_detail_activity);

		app = (BaseApplication) getApplication();
		context = this;
		user = BaseApplication.getCurrentUser();

		HeaderLayout headerLy = (HeaderLayout) this.findViewById(R.id.detail_comm_header);
		// The shared header bar in this layout is hidden; the title views found in initHeader are
		// used instead.
		headerLy.setVisibility(View.GONE);

		imageLoader = com.tormelia.storage.image.ImageLoader.create(app.getRequestQueue());
		localStore = new RemdCache(app);
		fragmentManager = getSupportFragmentManager();

		readIntent();
	}

	/**
	 * Missing extras fall back to defaults: the coordinates and the score become 0, and the
	 * strings become null.
	 */
	void readIntent() {
		this.destId = this.getIntent().getStringExtra("_id");// id
		latitude = this.getIntent().getDoubleExtra("lat", 0);
		longitude = this.getIntent().getDoubleExtra("lng", 0);
		destName = this.getIntent().getStringExtra("name");
		enName = this.getIntent().getStringExtra("en_name");
		imageUrl = this.getIntent().getStringExtra("imgUrl");
		address = this.getIntent().getStringExtra("address");
		reason = this.getIntent().getStringExtra("reason");
		score = this.getIntent().getIntExtra("total", 0);
		String countryId = this.getIntent().getStringExtra("country_id");
		// Anything other than the exact string "1", including a missing extra, counts as overseas.
		if ("1".equals(countryId)) {// 代表中国id=1
			overseas = false;
		} else {
			overseas = true;
		}

		// Tapping the bottom bar opens the comment popup through onClick.
		this.bottomLayout = (LinearLayout) this.findViewById(R.id.lt_comm_detail_bottom);
		this.bottomLayout.setOnClickListener(this);
		initHeader();

		// This local Handler is separate from the handler field; it runs the refresh on the main
		// thread half a second later.
		Handler handler = new Handler();
		DestDetailRefreshRunnable run = new DestDetailRefreshRunnable(this);
		handler.postDelayed(run, 500);
	}

	/**
	 * Two sets of buttons share the same ids: one is in the inflated headerView and one is in the
	 * activity layout. Because the ids match, onClick treats a back, map or share tap the same way
	 * whichever set was tapped.
	 */
	private void initHeader() {
		this.headerView = this.getLayoutInflater().inflate(R.layout.dest_detail_header, null);
		this.headerBack = (LinearLayout) headerView.findViewById(R.id.lt_dest_title_back);
		this.headerMap = (LinearLayout) headerView.findViewById(R.id.lt_header_map);
		this.headerShareLayout = (LinearLayout) headerView.findViewById(R.id.lt_header_share);

		this.titleBack = (LinearLayout) findViewById(R.id.lt_dest_title_back);
		this.titleMap = (LinearLayout) findViewById(R.id.lt_header_map);
		this.headerShare = (LinearLayout) findViewById(R.id.lt_header_share);

		this.headerBack.setOnClickListener(this);
		this.headerMap.setOnClickListener(this);
		this.headerShareLayout.setOnClickListener(this);

		this.titleBack.setOnClickListener(this);
		this.titleMap.setOnClickListener(this);
		this.headerShare.setOnClickListener(this);

		this.headerMap.setOnClickListener(this);

		this.titleLayout = (RelativeLayout) this.findViewById(R.id.dest_detail_title_static);
		this.detailLayout = (LinearLayout) headerView.findViewById(R.id.lt_detail);

		titleLayout.getLocationOnScreen(location);
		this.titleView = (TextView) headerView.findViewById(R.id.comm_title_comm_n);

		this.nameView = (TextView) headerView.findViewById(R.id.tv_dest_detail_name);
		this.distanceView = (TextView) headerView.findViewById(R.id.tv_dest_detail_distance);
		this.addressView = (TextView) headerView.findViewById(R.id.dest_detail_address);
		this.reasonView = (TextView) headerView.findViewById(R.id.dest_detail_reason);
		this.scoreBar = (RatingBar) headerView.findViewById(R.id.ratbar_dest_detail_score);
		this.scoreView = (TextView) headerView.findViewById(R.id.tv_dest_detail_score);

		nameView.setText(destName);
		// Uses the intent coordinates for now; parseDetail recomputes the distance once the
		// response supplies gps.
		double distance = GeoUtils.calculateDistance(latitude, longitude, app.getLongitude(), app.getLatitude());
		distanceView.setText(distance + "km");
		addressView.setText(address);
		reasonView.setText(reason);
		// The score bar shows score halved, the inverse of the doubling used when posting
		// a comment. For example, 7 shows as 3.5 stars.
		scoreBar.setRating(score / 2f);
		scoreView.setText(ValueUtil.toTrimmedString(score));

		this.pageIndicator = (TextView) headerView.findViewById(R.id.img_tv_page);
		this.contentView = (TextView) headerView.findViewById(R.id.dest_detail_content);
		this.spinnerArrow = (LinearLayout) headerView.findViewById(R.id.lt_dest_spinner_arrow);

		// 先用传入的图片占位，详情加载后会被替换
		if (imageUrl != null) {
			Map<String, Object> imgInfo = new HashMap<String, Object>();
			imgInfo.put("img_small", imageUrl);
			imgInfo.put("img_big", imageUrl);
			imageList.add(imgInfo);
			// The indicator keeps this loading text until showImages replaces it with a page
			// count.
			pageIndicator.setText("加载中...");
		}

		this.imageViewPager = (FixedViewPager) headerView.findViewById(R.id.viewpager);
		// The page change listener is set before the adapter.
		this.imageViewPager.setOnPageChangeListener(pageChangeListener);
		this.imagePagerAdapter = new ImagePagerAdapter();
		this.imageViewPager.setAdapter(imagePagerAdapter);

		FragmentTransaction ft = this.fragmentManager.beginTransaction();
		// The comment list fragment is keyed by destId. Its postComment receives the comments sent
		// from the popup.
		commentFragment = CommentFmt.newInstance(destId, 3);

		ft.replace(R.id.content, commentFragment);
		// commitAllowingStateLoss does not throw when the activity state has already been saved,
		// but then the change is not restored with that state.
		ft.commitAllowingStateLoss();
	}

	/** 显示图片加载结果 */
	void showImages() {
		imagePagerAdapter.notifyDataSetChanged();
		imageViewPager.setCurrentItem(0);
		pageIndicator.setText("1/" + imageList.size());

		ArrayList<String> imgBigList = new ArrayList<String>();
		ArrayList<String> imgSmallList = new ArrayList<String>();
		for (Map<String, Object> imgInfo : imageList) {
			imgBigList.add((String) imgInfo.get("img_big"));
			imgSmallList.add((String) imgInfo.get("img_small"));
		}
		Log.d("DestDetailActivity", "全屏查看图片 imgBigList=" + imgBigList);
		imageViewPager.setOnSingleTouchListener(new DestDetailImageClickListener(this, imgBigList, imgSmallList));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 网络请求本页数据（包括一些图片）
	void loadDetail(String destId) {
		// Sends the detail request through the app's request queue with the tag destDetail. The
		// success and error listeners are built with this activity.
		String url = ApiUrls.destInfoUrl(destId);
		Map<String, Object> params = ApiUrls.createCommonParams();
		AppLog.debug("DestDetailActivity", "--请求url：" + url + ", params: " + params);
		JsonMapRequest req = new JsonMapRequest(url, params, new DestDetailResponseListener(this),
				new DestDetailErrorListener(this));
		app.addRequest(req, "destDetail");
	}

	// 解析并显示详情请求返回的数据
	final void parseDetail(String backMsg) {
		try {
			JSONObject back = NBSJSONObjectInstrumentation.init(backMsg);
			boolean status = back.optBoolean("status", false);
			if (!status) {
				ToastUtil.showToast(context, "没有数据");
				return;
			}

			JSONObject result = back.getJSONObject("map");

			JSONArray pics = result.getJSONArray("pics");
			// Clearing drops the placeholder image added in initHeader, so only the response's
			// pictures remain.
			imageList.clear();
			for (int i = 0; i < pics.length(); i++) {
				JSONObject m = pics.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// viewUrls returns a pair: index 0 is used as the small URL and index 1 as the big
				// one.
				String[] bestUrl = ImageUrls.viewUrls(m);
				map.put("img_small", bestUrl[0]);
				// 大图
				map.put("img_big", bestUrl[1]);

				imageList.add(map);
			}
			// 展示图片，并设置全屏查看模式
			showImages();

			String content = DensityUtils.formatContent(ValueUtil.getString(result, "content"));
			contentView.setText(content);

			// Text longer than five lines is cut to three lines with an ellipsis, and tapping it
			// toggles the full text. For example, eight lines show three plus the arrow, while
			// five lines stay whole and the arrow is hidden.
			if (contentView.getLineCount() > 5) {
				// 若是文字超过5行，则只显示三行。否则不处理
				contentView.setEllipsize(TextUtils.TruncateAt.END);
				contentView.setMaxLines(3);
				ContentToggleListener toggleListener = new ContentToggleListener();
				contentView.setOnClickListener(toggleListener);
				spinnerArrow.setOnClickListener(toggleListener);
			} else {
				contentView.setClickable(false);
				spinnerArrow.setVisibility(View.GONE);
			}

			// gps is optional; without it the intent coordinates are kept. A gps object missing
			// lat or lng gives NaN from optDouble.
			JSONObject gps = result.optJSONObject("gps");
			if (gps != null) {
				latitude = gps.optDouble("lat");
				longitude = gps.optDouble("lng");

			}
			// 下面使用详细页中最新值，用于展示在界面上
			double distance = GeoUtils.calculateDistance(latitude, longitude, app.getLongitude(), app.getLatitude());
			distanceView.setText(distance + "km");

			addressView.setText(ValueUtil.toTrimmedString((Object) result.optString("address")));
			reasonView.setText(ValueUtil.toTrimmedString((Object) result.optString("reason")));

			// The rating comes from the intent score, not from the response.
			if (score != 0) {
				scoreBar.setRating(score / 2f);
			} else {
				scoreBar.setRating(0f);
			}
			scoreView.setText(ValueUtil.toTrimmedString(score));

			// optInt returns 0 when remd_n is absent, so the count then shows as (0).
			remdCount = result.optInt("remd_n");
			JSONArray similars = result.optJSONArray("remds");

			if (similars != null) {
				for (int j = 0; j < similars.length(); j++) {
					similarRemds.add(RecommendRequest.parseUser(similars.optJSONObject(j)));
				}
			}

			String countryId = result.optString("country_id");
			String countryName = result.optString("country_n");
			// Unlike readIntent, the country name 中国 also counts as domestic here, even when the
			// id differs.
			if ("1".equals(countryId) || "中国".equals(countryName)) {
				// 代表中国id=1
				overseas = false;
			} else {
				overseas = true;
			}

			// 展示相似回程
			showSimilar();
		} catch (JSONException e) {
			e.printStackTrace();
			showImages();
			ToastUtil.showToast(context, "没有数据");
		}
	}

	/**
	 * Shows the related section only when similarRemds has entries, and the second item only when
	 * there are at least two. Each shown entry must contain desc, because toString is called on
	 * it. Only the first thumbnail of each entry is loaded.
	 */
	private void showSimilar() {
		similarLayout = (LinearLayout) headerView.findViewById(R.id.lt_similar);
		similarCountView = (TextView) headerView.findViewById(R.id.tv_similar_count);
		if (similarRemds != null && similarRemds.size() > 0) {
			AppLog.debug("DestDetailActivity", "similar(0)::=" + similarRemds.get(0));

			similarLayout.setVisibility(View.VISIBLE);
			((LinearLayout) headerView.findViewById(R.id.lt_similar_forword)).setOnClickListener(this);
			similarCountView.setText("(" + remdCount + ")");

			similarAvatar1 = (ImageView) headerView.findViewById(R.id.similar_avatar_1);
			List<String> imgSmallList = (List<String>) similarRemds.get(0).get("imgSmallList");
			if (imgSmallList != null && imgSmallList.size() > 0) {
				imageLoader.display(imgSmallList.get(0), similarAvatar1, 100, R.drawable.img_default);
			}
			similarDest1 = (TextView) headerView.findViewById(R.id.similar_dest_1);
			similarDest1.setSingleLine(false);
			similarDest1.setLines(2);
			similarDest1.setText(similarRemds.get(0).get("desc").toString());
			similarTime1 = (TextView) headerView.findViewById(R.id.similar_time_1);
			similarTime1.setText("来自 " + similarRemds.get(0).get("user_name"));
			similarItem1 = (RelativeLayout) headerView.findViewById(R.id.rlt_similar_1);
			similarItem2 = (RelativeLayout) headerView.findViewById(R.id.rlt_similar_2);
			similarItem1.setOnClickListener(this);
			// The second item gets a listener even when it is hidden; onClick checks the list size
			// before opening an entry.
			similarItem2.setOnClickListener(this);

			if (similarRemds.size() > 1) {
				similarItem2.setVisibility(View.VISIBLE);
				similarAvatar2 = (ImageView) headerView.findViewById(R.id.similar_avatar_2);

				List<String> imgSmallList2 = (List<String>) similarRemds.get(1).get("imgSmallList");
				if (imgSmallList2 != null && imgSmallList2.size() > 0) {
					imageLoader.display(imgSmallList2.get(0), similarAvatar2, 100, R.drawable.img_default);
				}
				similarDest2 = (TextView) headerView.findViewById(R.id.similar_dest_2);
				similarDest2.setSingleLine(false);
				similarDest2.setLines(2);
				similarDest2.setText(similarRemds.get(1).get("desc").toString());
				similarTime2 = (TextView) headerView.findViewById(R.id.similar_time_2);
				similarTime2.setText("来自 " + similarRemds.get(1).get("user_name"));
			} else {
				similarItem2.setVisibility(View.GONE);
			}
		} else {
			similarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.lt_dest_title_back:
			AppLog.debug("DestDetailActivity", "lt_dest_title_back click");
			super.onBackPressed();
			break;
		case R.id.lt_header_map:
			// 国内使用MapDestActivity，海外使用网页地图
			if (!overseas) {
				intent = new Intent(this, MapDestActivity.class);
			} else {
				// 使用内置web查看地图
				intent = new Intent(this, WebMapActivity.class);
			}
			intent.putExtra("view_id", destId);
			intent.putExtra("name", destName);
			intent.putExtra("en_name", enName);
			intent.putExtra("lat", latitude);
			intent.putExtra("lng", longitude);

			startActivity(intent);
			break;
		case R.id.lt_comm_detail_bottom:
			// A user with an empty id is sent to log in before the comment popup is built.
			if (TextUtils.isEmpty(user.getUserId())) {
				DialogHelper.redirectToLogin(context);
				return;
			}
			initCommentPopup();
			// A new comment popup is inflated on every tap and shown centered over popup_layout.
			popupWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);
			break;
		case R.id.lt_header_share:
			SharePopupWindow shareWindow = new SharePopupWindow(context);
			shareWindow.setHandler(new DestDetailHandler(this));
			// popupWindow now points to the share window's popup, so dismissPopup closes this one
			// instead of the comment popup.
			popupWindow = shareWindow.getPopupWindow();
			// 绑定到当前layout
			popupWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);
			break;
		case R.id.lt_similar_forword:
			intent = new Intent(context, AboutRemdActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("title", "景点分享");
			intent.putExtra("view_id", destId);
			startActivity(intent);
			break;
		case R.id.rlt_similar_1:
			if (similarRemds != null && similarRemds.size() > 0) {
				intent = new Intent(context, RemdDetailActivity.class);
				intent.putExtra("objId", ValueUtil.toTrimmedString(similarRemds.get(0).get("id")));
				startActivity(intent);
			}
			break;
		case R.id.rlt_similar_2:
			if (similarRemds != null && similarRemds.size() > 1) {
				intent = new Intent(context, RemdDetailActivity.class);
				intent.putExtra("objId", ValueUtil.toTrimmedString(similarRemds.get(1).get("id")));
				startActivity(intent);
			}
			break;
		case R.id.lt_comm_emote:
			showEmoteInput();
			break;
		case R.id.tv_commm_send:
			// Checks run in this order: login, empty comment, then zero stars. Only the first
			// failure shows a toast, and nothing is sent.
			if (TextUtils.isEmpty(user.getUserId())) {
				DialogHelper.redirectToLogin(context);
				return;
			}

			// writeRatingBar and commentEdit are created only by initCommentPopup, so the popup
			// must have been built first.
			float rating = writeRatingBar.getRating();
			AppLog.debug("DestDetailActivity", "writeRatingBar" + rating);
			String comments = ValueUtil.toTrimmedString(commentEdit.getText());
			if (comments == null || "".equals(comments)) {
				ToastUtil.showToast(context, "评论内容不能为空");
				return;
			} else if (rating == 0f) {
				ToastUtil.showToast(context, "请至少评级一颗星");
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			myComment = commentEdit.getText().toString().trim();
			// Stars are doubled into an integer score, so 3.5 stars gives 7.
			myScore = (int) (rating * 2);
			params.put("comment", myComment);
			params.put("score", myScore);
			hideEmoteInput();
			// Dismissing the popup before posting clears popupWindow. The next popup then restores
			// myComment and myScore.
			dismissPopup();
			commentFragment.postComment(params);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(context, RemdDetailActivity.class);
		Bundle bundle = new Bundle();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) remdList.get(arg2);
		bundle.putSerializable("data", map);
		bundle.putBoolean("isShowKeyboard", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Shares to QZone with a one-element list holding the intent's image URL. The text is the name
	 * and the reason joined by a colon.
	 */
	final void shareImageListToQZone() {
		String desc = "我在围观“城迹”的景点哦：" + destName;

		ArrayList imgUrl = new ArrayList();
		imgUrl.add(imageUrl);
		AppLog.debug("DestDetailActivity", "shareToQZone imgUrl=" + imgUrl);
		QqShareManager qqShareManager = new QqShareManager(context);
		qqShareManager.shareToQzoneWithImages(3, destId, "城迹--分享景点", destName + ":"
				+ reason, imgUrl);
	}

	/**
	 * Calls shareToQq with the same title, text and intent image URL as the QZone list share.
	 */
	final void shareImageToQZone() {
		String desc = "我在围观“城迹”的景点哦：" + destName;
		QqShareManager qqShareManager = new QqShareManager(context);
		qqShareManager.shareToQq(3, destId, "城迹--分享景点", destName + ":" + reason,
				imageUrl);
	}

	// 加载图片后按指定平台分享
	void shareImage(final int platform) {
		String desc = "我在围观“城迹”的景点哦：" + destName;

		imageLoader.loadWithCallback(imageUrl, 0, 0, new DestDetailShareImageCallback(this, platform));
	}

	// 加载图片后分享到微博
	final void shareWithPreview() {
		WeiboShareManager weiboShareManager = new WeiboShareManager(context);

		String desc = "我在围观“城迹”的景点哦：" + destName;

		imageLoader.loadWithCallback(imageUrl, 0, 0, new DestDetailShareCallback(this, weiboShareManager));
	}

	/**
	 * Does nothing when no popup exists or the popup is already hidden.
	 */
	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Clearing the field makes the next comment click inflate a new popup. That popup is
			// refilled from myComment and myScore.
			popupWindow = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		NBSEventTrace.onTouchEvent(v, event);
		// 拖动或抬起时，延迟发送消息给handler
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			handler.sendMessageDelayed(handler.obtainMessage(touchWhat, v), 5);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			handler.sendMessageDelayed(handler.obtainMessage(touchWhat, v), 5);
		}
		return false;
	}

	/**
	 * Builds a new full-screen popup on every call. It is focusable and needs the input method so
	 * the edit text can receive the soft keyboard. It reconnects the send and emote buttons to
	 * this activity and points the emote panel at the new edit text.
	 */
	public void initCommentPopup() {
		AppLog.debug("initFilterWindow", "initFilterWindow执行了");
		View popupView = getLayoutInflater().inflate(R.layout.dest_comm_popup, null, false);

		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_bottomPush);
		popupWindow.setFocusable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// 设置模式为调整布局，弹出键盘才不会遮挡
		popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		sendButton = (TextView) popupView.findViewById(R.id.tv_commm_send);
		writeRatingBar = (RatingBar) popupView.findViewById(R.id.rb_dest_comm_write);
		commentEdit = (EmoteEditText) popupView.findViewById(R.id.eet_detail_comms_write);
		emoteLayout = (LinearLayout) popupView.findViewById(R.id.detail_layout_emote);
		emoteButton = (LinearLayout) popupView.findViewById(R.id.lt_comm_emote);
		emoteButton.setOnClickListener(this);
		emoteInput = (EmoteInputView) popupView.findViewById(R.id.emote_comm_inputview);

		sendButton.setOnClickListener(this);
		if (commentEdit != null) {
			commentEdit.setText(myComment);
		}
		// Reopening the popup restores the last sent score as stars, so a saved 7 shows 3.5 stars
		// again. Before any comment, myScore is 0 and no star is selected.
		writeRatingBar.setRating(myScore / 2f);

		if (emoteInput != null) {
			emoteInput.setEditText(commentEdit);
		}

		// 点击框体外的操作，退出输入框和操作
		popupView.findViewById(R.id.lt_dest_comm_popup).setOnTouchListener(new DestDetailTouchListener(this));
	}

	/** 显示表情选择框 */
	private void showEmoteInput() {
		// The isShown check avoids showing the emote panel again. The soft keyboard is hidden so
		// the panel and the keyboard do not stack.
		if (emoteInput != null && !emoteInput.isShown()) {
			emoteInput.show(this, true);
		}
		KeyboardUtils.hideSoftKeyboard(commentEdit, context);
	}

	/** 隐藏表情选择框 */
	private void hideEmoteInput() {
		// Only the emote panel is hidden; the keyboard is left as it is.
		if (emoteInput != null && emoteInput.isShown()) {
			emoteInput.setVisibility(View.GONE);
		}
	}

	/**
	 * Page count follows imageList. Each page is a new inflated view added to the container, and
	 * that view is also returned as the page key, which is why isViewFromObject compares identity.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		final DestDetailActivity activity = DestDetailActivity.this;

		private ImagePagerAdapter() {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 创建页面视图
		public View createPageView(ViewGroup container, int position) {
			View imageLayout = LayoutInflater.from(context).inflate(R.layout.imagebrowser_item, null);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.ptv_imagebrowser);
			LinearLayout loadingLy = (LinearLayout) imageLayout.findViewById(R.id.lt_imagebrowser_loading);
			// The loading overlay is always hidden; the default drawable stands in while loading.
			loadingLy.setVisibility(View.GONE);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The count equals imageList.size(), so position is always below it and the modulo
			// leaves it unchanged, for example 2 % 3 = 2.
			String imgUrl = (String) imageList.get(position % imageList.size()).get("img_small");
			Log.d("DestDetailActivity", "instantiateItem imgUrl=" + imgUrl);
			// The listener gets a DestDetailBlurCallback with this page's position, view and URL.
			ImageLoader.ImageListener listener = ImageLoader.createListener(imageView, imgUrl, R.drawable.img_default,
					R.drawable.img_default, new DestDetailBlurCallback(this, position, imageView, imgUrl));
			imageLoader.display(imgUrl, imageView, listener, 0, 0, R.drawable.img_default);

			container.addView(imageLayout, 0);

			// Prefetches the small image two pages ahead. With five images, page 0 prefetches
			// index 2, while page 3 would need index 5, which is not below 5, so nothing is
			// prefetched.
			int loadIndex = position + 2;
			if (loadIndex < getCount()) {
				// 预加载后面第二张小图
				String url = (String) imageList.get(loadIndex % imageList.size()).get("img_small");
				imageLoader.prefetch(url, 0, 0);
			}
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The removed object is the same view that instantiateItem returned.
			container.removeView((View) object);
		}

	}

	/**
	 * One instance is shared by the content text and the arrow, so both taps flip the same flag.
	 */
	private class ContentToggleListener implements View.OnClickListener {
		/**
		 * True while the text is collapsed. The first tap expands it, drops the ellipsis and hides
		 * the arrow. The next tap fixes the text at three lines and shows the arrow again.
		 */
		Boolean flag = true;

		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			if (flag) {
				flag = false;
				contentView.setEllipsize(null);
				contentView.setSingleLine(false);
				spinnerArrow.setVisibility(View.GONE);
			} else {
				flag = true;
				contentView.setEllipsize(TextUtils.TruncateAt.END);
				contentView.setLines(3);
				spinnerArrow.setVisibility(View.VISIBLE);
			}
		}
	}
}
