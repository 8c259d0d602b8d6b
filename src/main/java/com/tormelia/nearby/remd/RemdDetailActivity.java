/*
 * Shows one recommendation post in full, with its like avatars, share and more-actions menus, and
 * a comment fragment below it. The post arrives either as a serialized map in the launching intent
 * (launchWithMap) or, when only an object id is given, from a server request whose result is bound
 * later through showDetail. bindViews wires the comment input bar and restores a saved draft;
 * bindListItem inflates the post layout, fills it from remdData and puts a CommentFmt fragment in
 * the content area. remdData and loveList are shared state: like and unlike clicks edit them at
 * once and then post to the server, while the share, copy and menu actions read from them.
 */
package com.tormelia.nearby.remd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.api.RecommendRequest;
import com.tormelia.api.UserApi;
import com.tormelia.share.SharePopupWindow;
import com.tormelia.share.helper.QqShareManager;
import com.tormelia.share.weibo.WeiboShareManager;
import com.tormelia.share.wechat.WeChatShareManager;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackFmtActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.DialogHelper;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.common.view.EmoteEditText;
import com.tormelia.common.view.EmoteInputView;
import com.tormelia.common.view.EmoteLinkTextView;
import com.tormelia.main.HeaderLayout;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.storage.User;
import com.tormelia.storage.draft.DraftDao;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click and touch listener for the header, input bar, post buttons and
 * menu items; the helper listener classes get this activity so they can call back into it.
 */
public class RemdDetailActivity extends SwipeBackFmtActivity implements OnClickListener, OnTouchListener {

	TextView tagText;
	GridView loveGrid;
	LoveAvatarAdapter loveAdapter;
	LinearLayout loveGridLayout;
	List<Map<String, Object>> loveList;
	RelativeLayout plainLayout;
	TextView plainDescText;
	CommentFmt commentFragment;
	public EmoteEditText commentEditText;
	/**
	 * refId, refUser and refUserName are read by the send handler only when isReplying is true, to
	 * address the new comment to an earlier one.
	 */
	public String refId;
	public String refUser;
	public String refUserName;
	View itemView;
	
	Context context;
	private BaseApplication app;
	private HeaderLayout headerLayout;
	private ImageLoader imageLoader;
	private DraftDao draftDao;
	private FragmentManager fragmentManager;
	private RelativeLayout picLayout;
	private EmoteInputView emoteInputView;
	private TextView sendButton;
	User user;
	private RelativeLayout commentContainer;
	private LinearLayout emoteLayout;
	private LinearLayout emoteButtonLayout;
	
	PopupWindow popupWindow;
	/**
	 * The post's field map; bindListItem, the share methods and the love toggle all read it, so it
	 * must be non-null before any of them runs.
	 */
	HashMap<String, Object> remdData;
	protected String remdId;
	
	CircleImageView userPhoto;
	TextView userNameText;
	LinearLayout genderLayout;
	ImageView genderIcon;
	TextView ageText;
	TextView distanceText;
	TextView timeText;
	TextView timeTypeText;
	EmoteLinkTextView contentText;
	TextView commentCountText;
	TextView loveCountText;
	TextView visitCountText;
	LinearLayout locationLayout;
	TextView destText;
	LinearLayout loveButton;
	LinearLayout shareButton;
	LinearLayout dropdownButton;
	ImageView loveIcon;
	ImageView picView;
	ImageView picPlainView;
	/**
	 * Points at picView or picPlainView, whichever the post type shows; the share methods take
	 * their thumbnail bitmap from this view's drawable.
	 */
	ImageView currentPicView;
	TextView picCountText;
	LinearLayout tagLayout;

	/**
	 * Both branches of onCreate overwrite this value, so the initial true is never what decides
	 * the keyboard.
	 */
	private boolean showKeyboardOnStart = true;
	public boolean isReplying=false;
	public boolean isMyComm;

	/**
	 * isShowKeyboard is boxed, and putBoolean unboxes it, so a null value fails here; the slide
	 * animation is applied only when the caller is an Activity.
	 */
	public static void launchWithMap(Context context, HashMap<String, Object> remdData, Boolean isShowKeyboard) {
		Intent activityIntent = new Intent(context, RemdDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", remdData);
		bundle.putBoolean("isShowKeyboard", isShowKeyboard);
		activityIntent.putExtras(bundle);
		context.startActivity(activityIntent);

		if (context instanceof Activity) ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_comm_activity);
		context = this;
		app = (BaseApplication) getApplication();
		user = BaseApplication.getCurrentUser();
		// Drafts are stored per user, so BaseApplication.getCurrentUser() must already return a user
		// here; a null user fails on this line.
		draftDao = new DraftDao(user.getUserId());
	    imageLoader = ImageLoader.create(app.getRequestQueue());
		headerLayout = (HeaderLayout) findViewById(R.id.detail_comm_header);

		headerLayout.showRightText("分享详文", "");
		headerLayout.backButton.setOnClickListener(this);

		Intent intent = getIntent();
		// The extra is cast unchecked to the map type; a missing extra gives null and selects the
		// load-by-id branch below.
		remdData = (HashMap<String, Object>) intent.getSerializableExtra("data");
		Log.d("RemdDetailActivity", "remdData= " + remdData);
		fragmentManager = getSupportFragmentManager();
		if (remdData != null) {
			remdId = (String) remdData.get("id");
			showKeyboardOnStart = intent.getBooleanExtra("isShowKeyboard", false);
			this.bindViews();
			bindListItem();
		} else {
			// no data passed in: load the detail by id
			remdId = (String) intent.getSerializableExtra("objId");
			isMyComm = intent.getBooleanExtra("isMyComm",false);
			showKeyboardOnStart = false;
			bindViews();
			// Asynchronous: bindListItem is not called here, so the post views stay unset until
			// the response listener hands the data back.
			loadDetail(remdId);
		}
		// The soft keyboard is shown when showKeyboardOnStart is set, and hidden otherwise.
		if (context != null && commentEditText!=null) {
			if (showKeyboardOnStart) {
				commentEditText.requestFocus();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			} else {
				KeyboardUtils.hideSoftKeyboard(commentEditText, context);
			}
		}

	}

	/**
	 * restoreDraft runs only after commentEditText is found and relies on remdId, which onCreate
	 * sets before calling this method in both branches.
	 */
	private void bindViews() {
		emoteButtonLayout = (LinearLayout) findViewById(R.id.lt_comm_emote);
		emoteButtonLayout.setOnClickListener(this);
		commentEditText = (EmoteEditText) findViewById(R.id.eet_detail_comms_write);
		emoteInputView = (EmoteInputView) findViewById(R.id.emote_comm_inputview);
		
		commentEditText.setOnTouchListener(this);
		emoteInputView.setEditText(commentEditText);
		restoreDraft();
		
		sendButton = (TextView) findViewById(R.id.tv_commm_send);
		sendButton.setOnClickListener(this);
		commentContainer = (RelativeLayout) findViewById(R.id.lt_detail_comm_container);
		emoteLayout = (LinearLayout) findViewById(R.id.detail_layout_emote);
		
		final View activityRootView = findViewById(R.id.activityRoot);
	    ViewTreeObserver vto = activityRootView.getViewTreeObserver();
	    // On every global layout pass of the root view, a listener that holds this activity and
	    // the root view is called.
	    vto.addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, activityRootView));
	}

	@SuppressWarnings("unchecked")
	final void bindListItem() {

		itemView = getLayoutInflater().inflate(R.layout.nearby_remd_list_item, null);
		userPhoto = (CircleImageView) itemView
				.findViewById(R.id.user_photo);
		userNameText = (TextView) itemView
				.findViewById(R.id.user_name);
		genderLayout = (LinearLayout) itemView
				.findViewById(R.id.user_item_layout_gender);
		genderIcon = (ImageView) itemView
				.findViewById(R.id.user_item_iv_gender);
		ageText = (TextView) itemView
				.findViewById(R.id.user_item_tv_age);
		timeText = (TextView) itemView
				.findViewById(R.id.item_tv_time);
		timeTypeText = (TextView) itemView
				.findViewById(R.id.item_tv_time_type);
		distanceText = (TextView) itemView
				.findViewById(R.id.tv_distance);
		contentText = (EmoteLinkTextView) itemView
				.findViewById(R.id.item_tv_content);
		picLayout = (RelativeLayout) itemView
				.findViewById(R.id.lt_remd_pic);
		tagLayout = (LinearLayout) itemView
				.findViewById(R.id.lt_remd_tag);
		tagText = (TextView) itemView
				.findViewById(R.id.tv_remd_tag);
		picView = (ImageView) itemView
				.findViewById(R.id.iv_remd_pic);
		picPlainView = (ImageView) itemView
				.findViewById(R.id.iv_remd_pic_plain);
		picCountText = (TextView) itemView
				.findViewById(R.id.tv_remd_pic_n);
		commentCountText = (TextView) itemView
				.findViewById(R.id.tv_remd_comm_n);
		loveCountText = (TextView) itemView
				.findViewById(R.id.tv_remd_love_n);
		visitCountText = (TextView) itemView
				.findViewById(R.id.tv_remd_visit_n);
		locationLayout = (LinearLayout) itemView
				.findViewById(R.id.lt_remd_location);
		destText = (TextView) itemView
				.findViewById(R.id.tv_dest_n);
		loveIcon = (ImageView) itemView
				.findViewById(R.id.iv_remd_love);
		dropdownButton = (LinearLayout) itemView
				.findViewById(R.id.lt_remd_dropdown);
		dropdownButton.setOnClickListener(this);
		shareButton = (LinearLayout) itemView
				.findViewById(R.id.lt_remd_share);
		shareButton.setOnClickListener(this);
		loveButton = (LinearLayout) itemView
				.findViewById(R.id.lt_remd_love);
		loveGrid = (GridView) itemView
				.findViewById(R.id.remd_love_grid);
		loveGridLayout = (LinearLayout) itemView
				.findViewById(R.id.lt_love_grid);
		loveButton.setOnClickListener(this);
		plainLayout = (RelativeLayout) itemView.findViewById(R.id.rlt_plain);
		plainDescText = (TextView) itemView.findViewById(R.id.eet_plain_desc);

		// Type 2 selects the plain layout, with a custom font and a full-width picture; any other
		// value selects the standard layout.
		int type = ValueUtil.toInteger(remdData.get("type"));
		userNameText.setText(ValueUtil.toTrimmedString(remdData.get("user_name")));
		String my_sex = ValueUtil.toTrimmedString(remdData.get("sex"));
		String imageUrl = ValueUtil.toTrimmedString(remdData.get("imageUrl"));
		imageLoader.displayAvatar(imageUrl, userPhoto, 100, my_sex);
		
		// Only the two exact gender strings change the icon and background; any other value keeps
		// the layout defaults.
		if ("男".equals(my_sex)) {
			genderIcon.setImageResource(R.drawable.ic_user_male);
			genderLayout.setBackgroundResource(R.drawable.bg_gender_male);
		} else if ("女".equals(my_sex)) {
			genderIcon.setImageResource(R.drawable.ic_user_famale);
			genderLayout.setBackgroundResource(R.drawable.bg_gender_famal);
		}
		ageText.setText(ValueUtil.toTrimmedString(remdData.get("age")));
		String time = ValueUtil.toTrimmedString(remdData.get("time"));
		timeText.setText(time);
		timeTypeText.setText("发表");
		
		distanceText.setText(ValueUtil.toTrimmedString(remdData.get("distance")));

		String msgText = ValueUtil.toTrimmedString(remdData.get("desc"));
		// The cleaned description feeds the plain text view and the standard content text alike.
		msgText = DensityUtils.toSafeText(msgText);
		
		HashMap<String, Object> destLocMap;
		destLocMap = (HashMap<String, Object>) remdData.get("destLocMap");
		
		commentCountText.setText(ValueUtil.formatCount(ValueUtil.toInteger(remdData.get("comm_n"))));
		loveCountText.setText(ValueUtil.formatCount(ValueUtil.toInteger(remdData.get("love_n"))));

		// A missing or empty list is replaced with a new empty list, so loveList is never null
		// afterwards and the love toggle can add to it.
		loveList = (List<Map<String, Object>>) remdData.get("loveList");
		if (loveList != null && loveList.size() > 0)
			loveGridLayout.setVisibility(View.VISIBLE);
		else {
			loveGridLayout.setVisibility(View.GONE);
			loveList = new ArrayList<Map<String, Object>>();
		}
		loveAdapter = new LoveAvatarAdapter(context, loveList);
		loveGrid.setAdapter(loveAdapter);
		// The column count equals the item count, so all avatars sit in one row; three likers give
		// three columns.
		loveGrid.setNumColumns(loveAdapter.getCount());
		// The visit count is shown wrapped in parentheses.
		visitCountText.setText("(" + ValueUtil.formatCount(ValueUtil.toInteger(remdData.get("visit_n"))) + ")");

		List<String> imgSmallList = (List<String>) remdData.get("imgSmallList");
		List<String> imgBigList = (List<String>) remdData.get("imgBigList");

		if (type == 2) {
			contentText.setVisibility(View.GONE);
			picView.setVisibility(View.GONE);
			picPlainView.setVisibility(View.VISIBLE);
			plainLayout.setVisibility(View.VISIBLE);
			currentPicView = picPlainView;

			// The font is loaded from assets on every bind; the picture is then sized to the
			// screen width and 260 dp tall, center-cropped.
			Typeface plainTf = Typeface.createFromAsset(context.getAssets(), "fonts/fzmwt.ttf");
			plainDescText.setTypeface(plainTf);
			plainDescText.setText(msgText);


			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			ViewGroup.LayoutParams params = currentPicView.getLayoutParams();
			params.width = width;
			params.height = DensityUtils.dpToPx(context, 260.0F);
			currentPicView.setLayoutParams(params);
			currentPicView.setScaleType(ScaleType.CENTER_CROP);
			// The location row depends on dest_n in remdData itself, not in destLocMap, and its
			// click listener is given destLocMap, which may be null.
			if (ValueUtil.toTrimmedString(remdData.get("dest_n")) != null) {
				locationLayout.setVisibility(View.VISIBLE);
				destText.setText(ValueUtil.toTrimmedString(remdData.get("dest_n")));
				locationLayout.setOnClickListener(new MapClickListener(this, destLocMap));
			} else {
				locationLayout.setVisibility(View.GONE);
			}
		} else {
			locationLayout.setVisibility(View.GONE);
			picView.setVisibility(View.VISIBLE);

			picPlainView.setVisibility(View.GONE);
			plainLayout.setVisibility(View.GONE);
			currentPicView = picView;
			// The text is hidden only when the description is empty and destLocMap has no dest_n
			// key; an empty description with dest_n present but blank still shows the view, filled
			// with the empty plain text.
			if (TextUtils.isEmpty(msgText) && (destLocMap == null || !destLocMap.containsKey("dest_n")))
				contentText.setVisibility(View.GONE);
			else {
				contentText.setVisibility(View.VISIBLE);

				// The spannable destination text needs the link movement method, or its links
				// would not react to touches.
				if (destLocMap != null && destLocMap.containsKey("dest_n") && !TextUtils.isEmpty(ValueUtil.toTrimmedString(destLocMap.get("dest_n")))) {
					contentText.setText(RecommendRequest.buildDestText(context, msgText, destLocMap), TextView.BufferType.SPANNABLE);
					contentText.setMovementMethod(EmoteLinkTextView.LinkTouchMovement.getInstance());
				} else {
					contentText.setText(msgText);
				}
			}
		}
		//标签
		String tags = ValueUtil.toTrimmedString(remdData.get("tags"));
		// A null tag string becomes empty, so the isEmpty check below decides whether the tag row
		// shows.
		if(tags==null){
			tags="";
		}
		// Pictures show only when both lists are non-empty; tag visibility is set only inside this
		// branch, so without pictures the tag row keeps its inflated state.
		if (imgSmallList == null || imgSmallList.size() == 0 || imgBigList == null || imgBigList.size() == 0) {
			picLayout.setVisibility(View.GONE);
		} else {
			picLayout.setVisibility(View.VISIBLE);
			String picCount = ValueUtil.toTrimmedString(imgSmallList.size());
			picCountText.setText(picCount);
			
			if(!TextUtils.isEmpty(tags)){				
				tagLayout.setVisibility(View.VISIBLE);
				tagText.setText(tags);
			}else{
				tagLayout.setVisibility(View.GONE);
			}

			// The first small image is the cover; the count text is the size of the small list,
			// and a click opens the viewer with both lists.
			String imageView = (String) imgSmallList.get(0);
			imageLoader.display(imageView, currentPicView, 0, R.drawable.img_default);
			currentPicView.setOnClickListener(new DetailImageClickListener(this, imgBigList, imgSmallList));
		}
		userPhoto.setOnClickListener(new UserProfileClickListener(this));
		
		// Only the exact value "Y" marks the post as liked by the current user; the love toggle
		// below flips between "Y" and "N".
		if ("Y".equals(remdData.get("voted_by_me"))) {
			loveIcon.setImageResource(R.drawable.ic_love_active);
		} else {
			loveIcon.setImageResource(R.drawable.ic_love_normal);
		}
		loveButton.setOnClickListener(this);
		int likeCount = ValueUtil.toInteger(remdData.get("love_n"));

		// likeCount is passed by value at bind time; later toggles change remdData and the text,
		// but not the count held by this listener.
		loveGridLayout.setOnClickListener(new LikeCountClickListener(this, likeCount));

		// replace keeps a single comment fragment if the post is bound again, and
		// commitAllowingStateLoss lets a late server response commit even after the state is
		// saved.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		commentFragment = CommentFmt.newInstance(remdId,0);
		transaction.replace(R.id.content, commentFragment);
		transaction.commitAllowingStateLoss();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.debug("RemdDetailActivity", "onResume");
		hideKeyboard();
	}

	/**
	 * An empty or null id returns without a request, leaving the post unbound; otherwise the
	 * current location goes in the body, and the two listeners get this activity to handle the
	 * result or the error.
	 */
	public void loadDetail(String remdId) {

		if ((remdId == null) || "".equals(remdId)) {
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lat", app.getLongitude());
		params.put("lng", app.getLatitude());

		String url = ApiUrls.nearbyRemdInfoUrl(remdId);
		Map<String, String> paramsMap = ApiUrls.buildJsonParams(new JSONObject(params));
		AppLog.debug("RemdDetailActivity", "--请求url：" + url + ", params: " + paramsMap);

		JsonMapRequest myReq = new JsonMapRequest(url, paramsMap, new DetailResponseListener(this), new DetailErrorListener(this));
		app.addRequest(myReq);
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
			case R.id.lt_header_left:
			case R.id.ib_header_left:
			onBackPressed();
			break;
		case R.id.menu_delete:// 删除
			// A missing id only closes the menu; no delete request is made.
			if ((remdId == null) || "".equals(remdId)) {
				dismissPopup();
			} else {
				Log.d("RemdDetailActivity", "删除id=" + remdId);
				deleteRemd(remdId);
				dismissPopup();
			}
			break;
		case R.id.menu_report: // 举报
			reportRemd();
			dismissPopup();
			break;
		case R.id.menu_collect: // 收藏
			if (TextUtils.isEmpty(remdId)) {
				dismissPopup();
			} else {
				Log.d("RemdDetailActivity", "收藏id=" + remdId);
				collectRemd(remdId);
				dismissPopup();
			}
			break;
		case R.id.menu_copy: // 复制
			// Copies the trimmed description, not the text shown on screen.
			KeyboardUtils.copyToClipboard(ValueUtil.toTrimmedString(remdData.get("desc")), context);
			dismissPopup();
			break;
		case R.id.menu_not_interested: // 不感兴趣
			markNotInterested();
			dismissPopup();
			break;
		case R.id.lt_comm_emote://表情输入
			if(TextUtils.isEmpty(user.getUserId())){
				DialogHelper.redirectToLogin(context);
			}else{
				showCommentInput();
			}
			break;
		case R.id.tv_commm_send://发送评论(文字)
			if(TextUtils.isEmpty(user.getUserId())){
				DialogHelper.redirectToLogin(context);
			}else{
				// Whitespace-only input trims to empty and only raises a toast. When replying, the
				// text gets a prefix: with refUserName "Mo" and input "ok", the comment becomes
				// "回复 Mo: ok".
				String commString=ValueUtil.toTrimmedString(commentEditText.getText());
				if(commString ==null || "".equals(commString)){
					ToastUtil.showToast(RemdDetailActivity.this, "评论内容不能为空");
				}else{
					HashMap<String, Object> commMap = new HashMap<String, Object>();
					if(isReplying){
						commMap.put("ref_id", refId);
						commMap.put("ref_user", refUser);
						commMap.put("comment", "回复 "+refUserName+": "+commentEditText.getText().toString().trim());
					}else{
						commMap.put("comment", commentEditText.getText().toString().trim());
					}
					// The emoticon panel and keyboard are closed before the fragment sends the
					// comment.
					hideEmoteInput();
					hideKeyboard();
					commentFragment.sendComment(commMap);
					// The field still holds the sent text at this point, so that text is what
					// saveDraft stores before the field is cleared.
					saveDraft();
					commentEditText.setText("");
				}
			}
			break;
		case R.id.lt_remd_dropdown:
			if (TextUtils.isEmpty(user.getUserId())) {
				DialogHelper.redirectToLogin(context);
			} else {
				showMoreMenu();
				// showMoreMenu builds a new popup each time, which is shown centered over
				// popup_layout.
				popupWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.lt_remd_love:// 点赞
			if (TextUtils.isEmpty(user.getUserId())) {
				DialogHelper.redirectToLogin(context);
			} else {
				// The count is parsed from the displayed text, not from remdData; unliking floors
				// it at zero, so "1" gives 0 and "0" stays 0.
				int loveCount = ValueUtil.toInteger(loveCountText.getText());
				String voted_by_me = ValueUtil.toTrimmedString(remdData.get("voted_by_me"));
				final boolean isVoted = "Y".equals(voted_by_me);
				Log.d("RemdDetailActivity", "isVoted==" + isVoted);
				int likeResId;
				if (isVoted) {//已点赞
					if (loveCount - 1 < 1) {
						loveCount = 0;
					} else {
						loveCount = loveCount - 1;
					}
					//删掉自己的点赞记录 
					for(int i=0;i<loveList.size();i++){
						Map<String, Object> lMap = loveList.get(i);
						if(user.getUserId().equals(ValueUtil.toTrimmedString(lMap.get("user_id")))){
							loveList.remove(i);
							break;
						}
					}
					
					remdData.put("love_n", loveCount);
					// The screen and remdData change before the server answers; the request is
					// sent at once and its listeners get this activity.
					postUnlike(remdId, user.getUserId());
					remdData.put("voted_by_me", "N");
					likeResId = R.drawable.ic_love_normal;
				} else {
					loveCount = loveCount + 1;
					
					Map<String,Object> loveMap = new HashMap<String, Object>();
					loveMap.put("user_id", user.getUserId());
					loveMap.put("user_name", user.getName());
					Log.d("RemdDetailActivity", "点赞图片:" + user.getPtKey()+",sex:"+user.getSex());
					loveMap.put("loveImg", ImageUrls.albumUrl(user.getPtKey()));
					loveMap.put("sex", user.getSex());
					// The user's own entry goes to the front, so their avatar shows first in the
					// grid.
					loveList.add(0,loveMap);

					remdData.put("love_n", loveCount);
					postLike(remdId, user.getUserId());
					remdData.put("voted_by_me", "Y");
					likeResId = R.drawable.ic_love_active;
				}
				// This relies on the love button layout holding the icon as child 0 and the count
				// text as child 1.
				ImageView likeIcon = (ImageView) ((LinearLayout) view).getChildAt(0);
				likeIcon.setImageResource(likeResId);
				//更新点赞列表
				if (loveCount == 0) {
					loveGridLayout.setVisibility(View.GONE);
				} else {
					loveGridLayout.setVisibility(View.VISIBLE);
					loveGrid.setNumColumns(loveAdapter.getCount());
					loveAdapter.notifyDataSetChanged();
				}
				TextView countText = (TextView) ((LinearLayout) view).getChildAt(1);
				countText.setText(String.valueOf(loveCount));
				countText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.lt_remd_share:

			// The share popup is kept in popupWindow, so dismissPopup closes it as it closes the
			// more-actions menu; DetailHandler routes the chosen target back into this activity.
			hideKeyboard();
			SharePopupWindow popupMenu = new SharePopupWindow(context);
			popupMenu.setHandler(new DetailHandler(this));
			popupWindow = popupMenu.getPopupWindow();
			popupWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);

			break;
		}
	}

	@SuppressWarnings("unchecked")
	final void shareToQZone() {
		String displayName = ValueUtil.toTrimmedString(remdData.get("desc"));
		ArrayList<String> imgUrl = (ArrayList<String>) remdData.get("imgSmallList");
		AppLog.debug("RemdDetailActivity", "shareToQZone imgUrl=" + imgUrl);
		new QqShareManager(context).shareToQzoneWithImages(1, remdId
				, "我分享了城迹里的一条有趣的内容，速度围观！", displayName, imgUrl);

	}

	@SuppressWarnings("unchecked")
	final void shareToQq() {
		String displayName = ValueUtil.toTrimmedString(remdData.get("desc"));
		ArrayList<String> imgUrl = (ArrayList<String>) remdData.get("imgSmallList");
		AppLog.debug("RemdDetailActivity", "shareToQZone imgUrl=" + imgUrl);
		new QqShareManager(context).shareToQq(1, remdId
				, "我分享了城迹里的一条有趣的内容，速度围观！", displayName, imgUrl.get(0));
	}

	/**
	 * The thumbnail comes from the shown picture, and its drawable is cast to BitmapDrawable;
	 * scene is passed through unchanged, and a false result raises a toast asking the user to
	 * install the client.
	 */
	final void shareToWeChat(int scene) {

		String displayName = ValueUtil.toTrimmedString(remdData.get("desc"));

		WeChatShareManager shareManager = new WeChatShareManager(context);
		Bitmap thumb = ((BitmapDrawable) currentPicView.getDrawable()).getBitmap();
		boolean result = shareManager.shareWebpage(1, remdId, "我分享了城迹里的一条有趣的内容，速度围观！", displayName, thumb, scene);
		if (!result) {
			ToastUtil.showToast(context, "分享失败，请先安装微信客户端");
		}
	}

	final void shareToWeibo() {
		WeiboShareManager shareManager = new WeiboShareManager(context);
		String displayName = "我在围观“城迹”的分享哦：" + ValueUtil.toTrimmedString(remdData.get("desc"));
		// 超过80个字符时截断
		if (displayName.length() > 80) {
			displayName = displayName.substring(0, 80) + "...";
		}
		Bitmap shareBitmap = ((BitmapDrawable) currentPicView.getDrawable()).getBitmap();
		shareManager.shareWeibo(1, remdId, "我分享了城迹里的一条有趣的内容，速度围观！", displayName, shareBitmap);
	}

	// 点赞
	private void postLike(String remdId, String userId) {// 点赞
		// The body carries the location object and the snippet from the application; a JSON error
		// is only printed, and the request is still sent with what was built.
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject locObject = new JSONObject();
			locObject.put("lng", app.getLatitude());
			locObject.put("lat", app.getLongitude());

			jsonObject.put("loc", locObject);
			jsonObject.put("loc_n", app.getSnippet());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = ApiUrls.nearbyRemdAddLoveUrl(remdId);
		Map<String, String> paramsMap = ApiUrls.buildJsonParams(jsonObject);

		AppLog.debug("RemdDetailActivity", "--请求url：" + url + ", params: " + paramsMap);

		Request<JSONObject> myReq = new JsonMapRequest(url, paramsMap, new LikeResponseListener(this), new RemdDetailErrorListener(this));
		myReq.setShouldCache(true);
		app.addRequest(myReq);
	}

	// 取消赞
	private void postUnlike(String remdId, String userId) {
		// The unlike request sends only the common parameters, with no location.
		String url = ApiUrls.nearbyRemdCancelLoveUrl(remdId);
		Map<String, String> paramsMap = ApiUrls.createCommonParams();
		AppLog.debug("RemdDetailActivity", "--请求url：" + url + ", params: " + paramsMap);

		JsonMapRequest myReq = new JsonMapRequest(url, paramsMap, new UnlikeResponseListener(this), new RemdDetailVolleyErrorListener(this));

		app.addRequest(myReq);
	}


	/**
	 * 显示表情输入框
	 */
	private void showCommentInput() {
		// Acts only while the panel is hidden: it hides the keyboard first, then shows the panel;
		// if the panel is already showing, nothing happens.
		if(!emoteInputView.isShown()){
			KeyboardUtils.hideSoftKeyboard(commentEditText,context);
			emoteInputView.show(this,true);
			return;
		}
	}

	/**
	 * 隐藏表情选择框
	 */
	/** The soft keyboard came up: the emoticon panel gives way. */
	final void onKeyboardShown() {
		hideEmoteInput();
	}

	/** The detail came from the server: bind it as when it came with the intent. */
	final void showDetail() {
		// remdId is read again from the loaded map before binding, so the fragment and menu
		// actions use the server's id.
		remdId = (String) remdData.get("id");
		bindListItem();
	}

	final void hideEmoteInput() {
		// The panel is set to GONE only if it is currently shown.
		if (emoteInputView.isShown()) {
			emoteInputView.setVisibility(View.GONE);
		}
	}

	/**
	 * 文本输入框 点击 (View.OnTouchListener)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches on the comment field check login; false is returned, so the touch is not
		// consumed and the field still takes focus and places its cursor.
		NBSEventTrace.onTouchEvent(v, event);
		switch (v.getId()) {
		case R.id.eet_detail_comms_write:
			if(TextUtils.isEmpty(user.getUserId())){
				DialogHelper.redirectToLogin(context);
			}
			break;

		default://隐藏键盘和表情选择框
			hideKeyboard();
			hideEmoteInput();
			break;
		}
		return false;
	}

	private void hideKeyboard() {
			KeyboardUtils.hideSoftKeyboard(commentEditText, context);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();
	}

	@Override
	public void startActivity(Intent intent) {
		// Every launch from this activity gets the slide-in animation.
		super.startActivity(intent);

		this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	@Override
	public void onBackPressed() {
		// The draft is saved before super.onBackPressed, so unsent text is kept when the screen
		// closes.
		AppLog.debug("RemdDetailActivity", "oonBackPressed");
		overridePendingTransition(0, R.anim.base_slide_right_out);
		saveDraft();
		super.onBackPressed();
	}
	 /**
     * 保存评论草稿
     */
	private void saveDraft() {
		// Returns early without a post id, input field or user id. Empty text stores nothing, so
		// an earlier draft is left as it was.
		if(TextUtils.isEmpty(remdId) || commentEditText==null || user == null || user.getUserId() == null){
			return;
		}
		String desc = ValueUtil.toTrimmedString(commentEditText.getText());
		if(!TextUtils.isEmpty(desc)){
			try {
				Map<String, Object> draft = new HashMap<String,Object>();
				// Type 4 together with obj_id keys the draft to this post; restoreDraft looks it
				// up with the same pair. Save errors are printed, not thrown.
				draft.put("draft_type", 4);
				draft.put("desc", desc);
				draft.put("obj_id", remdId);
				draft.put("status", 0);
				draftDao.saveDraft(draft);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void restoreDraft() {
		if(TextUtils.isEmpty(remdId) || commentEditText==null || user == null || user.getUserId() == null){
			return;
		}
		// Looks up the draft by the same type 4 and post id; only a non-empty desc replaces the
		// field's text.
		Map<String,Object> draft = draftDao.getDraftByObj(4, remdId);
		if(draft!=null && draft.containsKey("desc")){
			String desc = ValueUtil.toTrimmedString(draft.get("desc"));
			if(!TextUtils.isEmpty(desc)){
				commentEditText.setText(desc);
			}
		}
	}

	public void dismissPopup() {
		// popupWindow is cleared after dismissal, so the next menu or share action builds a new
		// popup.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	public void showMoreMenu() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.common_menu_popup, null);

		// The popup fills the screen and is focusable; touches on its content go to
		// DetailPopupDismissTouchListener, which receives this activity.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
		popupWindow.setFocusable(true);
		contentView.setOnTouchListener(new DetailPopupDismissTouchListener(this));

		LinearLayout menuDelete = (LinearLayout) contentView.findViewById(R.id.menu_delete);
		LinearLayout menuReport = (LinearLayout) contentView.findViewById(R.id.menu_report);
		LinearLayout menuCollect = (LinearLayout) contentView.findViewById(R.id.menu_collect);
		LinearLayout menuCopy = (LinearLayout) contentView.findViewById(R.id.menu_copy);
		LinearLayout menuNotInterested = (LinearLayout) contentView.findViewById(R.id.menu_not_interested);
				
		String userId = user.getUserId();
		
		// The owner sees delete, and everyone else sees report and not-interested; collect and
		// copy show for all. The check is a String equals against the stored object, so a
		// non-String user_id never matches.
		if (userId.equals(remdData.get("user_id"))) {
			menuDelete.setVisibility(View.VISIBLE);
			menuReport.setVisibility(View.GONE);
			menuNotInterested.setVisibility(View.GONE);
		} else {
			menuDelete.setVisibility(View.GONE);
			menuReport.setVisibility(View.VISIBLE);
			menuNotInterested.setVisibility(View.VISIBLE);
		}
		menuCollect.setVisibility(View.VISIBLE);
		menuCopy.setVisibility(View.VISIBLE);

		menuDelete.setOnClickListener(this);
		menuReport.setOnClickListener(this);
		menuCollect.setOnClickListener(this);
		menuCopy.setOnClickListener(this);
		menuNotInterested.setOnClickListener(this);
	}

	private void collectRemd(String remdId) {
		// Collect and not-interested send action code 0 for this post; their callbacks get this
		// activity.
		JsonMapRequest request = RecommendRequest.postObjectAction(remdId, 0, new CollectCallBack(this));
		app.addRequest(request);
	}

	private void markNotInterested() {
		JsonMapRequest request = RecommendRequest.getListRequest(remdId, 0, new SubmitCallBack(this));
		app.addRequest(request);
	}

	private void reportRemd() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The report names the post by obj_type 0 and its id.
		params.put("obj_type", 0);
		params.put("obj_id", remdId);
		
		JsonMapRequest request = UserApi.requestWithHashParams(params, new ReportCallBack(this));
		app.addRequest(request);
	}
	private void deleteRemd(String remdId) {
		// This repeats the empty-id guard from onClick and also shows a toast; DeleteCallback is
		// given the id of the deleted post.
		if ((remdId == null) || "".equals(remdId)) {
			ToastUtil.showToast(context, "没有指定推荐, 删除失败~");
			return;
		}

		JsonMapRequest request = RecommendRequest.postUserRequest(remdId, user.getUserId(),
				new DeleteCallback(this, remdId));
		app.addRequest(request);
	}
	
}
