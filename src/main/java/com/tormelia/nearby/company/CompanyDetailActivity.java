/*
 * Shows one companion post in detail: the author, destinations, time range, pictures, likes,
 * similar posts and a comment thread, plus QQ and Qzone sharing. onCreate takes either a full post
 * map or just an id, binds the comment bar and asks the server for the post. fillHeader builds the
 * header from the data map and mounts a CommentFmt that the send button forwards comments to.
 * onClick dispatches every click by view id. The shared data map is read by fillHeader, the like
 * toggle and the share helpers, and the like toggle writes love_n and voted_by_me back into it.
 * fillHeader must run after data holds the post and before any comment is sent.
 */
package com.tormelia.nearby.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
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
import com.tormelia.common.view.FixedGridView;
import com.tormelia.discover.nearuser.AboutRemdActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.remd.CommentFmt;
import com.tormelia.nearby.remd.GridPicAdapter;
import com.tormelia.nearby.remd.LoveAvatarAdapter;
import com.tormelia.storage.User;
import com.tormelia.share.SharePopupWindow;
import com.tormelia.share.helper.QqShareManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for the back, send, emote, like, share and similar-post
 * views, and as the touch listener for the comment input, so onClick and onTouch both branch on
 * the view id.
 */
public class CompanyDetailActivity extends SwipeBackFmtActivity implements View.OnClickListener, View.OnTouchListener {

    Context context;

    private BaseApplication app;
    private User currentUser;

    private HeaderLayout header; // 标题栏

    // 顶部区域：评论
    public View headerView;

    RelativeLayout container;
    private EmoteInputView emoteInput;
    private LinearLayout emoteButton;
    LinearLayout emoteLayout; // 评论表情
    private TextView sendButton; // 发送评论

    public EmoteEditText commentInput; // 评论编辑器

    /**
     * Post fields keyed by server names such as id, desc, love_n, voted_by_me, imgSmallList and
     * similar. It is null when the screen is launched with only objId, until something else
     * assigns it.
     */
    public HashMap<String, Object> data;
    public String objId; // 约伴的Id

    /**
     * Reply state that is read when a comment is sent. These public fields are not assigned in
     * this class, apart from isReply starting as false.
     */
    public boolean isReply = false;
    public String replyName;
    public String refId;
    public String refUser;

    /**
     * Read from the intent only in the objId launch path; when it is true, the comment heading
     * reads 我的评论.
     */
    public boolean isMyComm; // 是否为我的评论

    /**
     * Created in fillHeader and used by the send button, so it stays null until fillHeader has
     * run.
     */
    CommentFmt commentFragment;

    private com.tormelia.storage.image.ImageLoader imageLoader;

    public TextView commentCountView;// 评论数量
    public TextView commentTitle;// 评论提示

    CircleImageView userPhoto;
    TextView userName,// 用于名称
    ageView, // 年龄
            timeView, // 发布时间
            distanceView, // 距离
            descView, // 描述
            destsView,   //(目的地)
            timeRangeView,//(开始时间--结束时间),
            destView;    //地点经过

    LinearLayout genderLayout, locationLayout, shareLayout;

    ImageView genderIcon;

    public TextView commentNumView;//评论数量
    TextView loveCountView,//被赞数
            visitCountView;//点击数
    FixedGridView picGrid;
    private BaseAdapter picAdapter;

    ImageView loveIcon;
    LinearLayout loveLayout;
    GridView loveGrid;
    LoveAvatarAdapter loveAdapter;
    /**
     * Never null once fillHeader has run: an absent or empty list is replaced with a new empty
     * list so the like toggle can insert into it.
     */
    List<Map<String, Object>> loveUsers;//点赞用户列表
    LinearLayout loveGridLayout;//刚好点赞头像的layout

    private LinearLayout similarLayout; //相似约伴布局
    private TextView similarCount; //相似结伴计数
    private ImageView similarAvatar1;
    private ImageView similarAvatar2; // 相似约伴Image
    private TextView similarDest1;
    private TextView similarTime1;
    private TextView similarDest2;
    private TextView similarTime2; // 相似约伴Text
    private RelativeLayout similarItem2;
    private RelativeLayout similarItem1; // 相似约伴布局

    private PopupWindow sharePopup;// 分享窗口

    private FragmentManager fragmentManager;
    private boolean showKeyboard = true;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_comm_activity);
        context = this;
        app = (BaseApplication) getApplication();
        currentUser = BaseApplication.getCurrentUser();
        imageLoader = com.tormelia.storage.image.ImageLoader.create(app.getRequestQueue());

        // 标题
        header = (HeaderLayout) findViewById(R.id.detail_comm_header);
        header.showRightText("约伴详文", "");
        header.leftLayout.setOnClickListener(this);

        Intent intent = getIntent();
        // The unchecked cast depends on the caller putting a HashMap under the data extra.
        data = (HashMap<String, Object>) intent.getSerializableExtra("data");

        fragmentManager = this.getSupportFragmentManager();

        // There are two launch forms: a full post map, used by lists and similar-post rows, or
        // just objId. Both call loadDetail so the post is fetched again. The map form keeps the
        // caller's keyboard choice, and the id form never opens the keyboard.
        if (data != null) {
            objId = (String) data.get("id");

            initViews();

            showKeyboard = intent.getBooleanExtra("isShowKeyboard", true);
            loadDetail(objId);
        } else {
            objId = (String) intent.getSerializableExtra("objId");
            isMyComm = intent.getBooleanExtra("isMyComm", false);
            showKeyboard = false;
            initViews();
            loadDetail(objId);
        }

        // Opening the keyboard is posted one second later, while hiding it happens at once.
        if (context != null) {
            if (!showKeyboard) {
                KeyboardUtils.hideSoftKeyboard(commentInput, context);
            } else {
                Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showSoftKeyboard(commentInput, context);
                    }

                }, 1000);
            }
        }
    }

    /**
     * Binds only the comment bar; the post header views are bound later in fillHeader from a
     * separately inflated layout. Both launch paths call it before the keyboard calls in onCreate,
     * so commentInput exists by then.
     */
    private void initViews() {

        // 评论栏 (输入框的父layout)
        emoteButton = (LinearLayout) findViewById(R.id.lt_comm_emote);
        emoteButton.setOnClickListener(this);

        commentInput = (EmoteEditText) findViewById(R.id.eet_detail_comms_write);
        emoteInput = (EmoteInputView) findViewById(R.id.emote_comm_inputview);
        commentInput.setOnTouchListener(this);
        // Ties the emote panel to the input so that picked emotes go into commentInput.
        emoteInput.setEditText(commentInput);

        sendButton = (TextView) findViewById(R.id.tv_commm_send);
        sendButton.setOnClickListener(this);

        container = (RelativeLayout) findViewById(R.id.lt_detail_comm_container);
        emoteLayout = (LinearLayout) findViewById(R.id.detail_layout_emote);
    }

    /**
     * 填充约伴信息
     */
    @SuppressWarnings("unchecked")
    final void fillHeader() {

        // Inflates a fresh header with no parent on every call and fills it from data, so data
        // must already hold the post. age, time and distance have toString called on them
        // directly, so those keys must be present.
        headerView = this.getLayoutInflater().inflate(R.layout.nearby_company_comm_header, null);

        commentTitle = (TextView) headerView.findViewById(R.id.company_detail_comm);
        if (isMyComm) {
            commentTitle.setText("我的评论");
        }

        commentCountView = (TextView) headerView.findViewById(R.id.company_detail_comm_n);
        userPhoto = (CircleImageView) headerView.findViewById(R.id.user_photo);
        userName = (TextView) headerView.findViewById(R.id.user_name);
        genderLayout = (LinearLayout) headerView.findViewById(R.id.user_item_layout_gender);
        genderIcon = (ImageView) headerView.findViewById(R.id.user_item_iv_gender);
        ageView = (TextView) headerView.findViewById(R.id.user_item_tv_age);
        timeView = (TextView) headerView.findViewById(R.id.item_tv_time);
        distanceView = (TextView) headerView.findViewById(R.id.tv_distance);

        destsView = (TextView) headerView.findViewById(R.id.tv_company_list_dests);
        timeRangeView = (TextView) headerView.findViewById(R.id.tv_company_list_time);
        descView = (TextView) headerView.findViewById(R.id.tv_company_list_desc);

        locationLayout = (LinearLayout) headerView.findViewById(R.id.lt_comp_location);

        picGrid = (FixedGridView) headerView.findViewById(R.id.grid_company_pic);

        commentNumView = (TextView) headerView.findViewById(R.id.tv_company_comm_n);
        loveCountView = (TextView) headerView.findViewById(R.id.tv_company_love_n);
        visitCountView = (TextView) headerView.findViewById(R.id.tv_company_visit_n);
        destView = (TextView) headerView.findViewById(R.id.tv_dest_n);

        loveIcon = (ImageView) headerView.findViewById(R.id.iv_company_love);
        loveLayout = (LinearLayout) headerView.findViewById(R.id.lt_company_love);

        loveGrid = (GridView) headerView.findViewById(R.id.company_love_grid);
        loveGridLayout = (LinearLayout) headerView.findViewById(R.id.lt_love_grid);

        loveLayout.setOnClickListener(this);

        userName.setText(ValueUtil.toTrimmedString(data.get("user_name")));
        String sex = ValueUtil.toTrimmedString(data.get("sex"));
        String imageUrl = ValueUtil.toTrimmedString(data.get("imageUrl"));

        imageLoader.displayAvatar(imageUrl, userPhoto, 100, sex);

        // Only the values 男 and 女 change the gender icon and background; any other value leaves
        // the layout defaults in place.
        if ("男".equals(sex)) {
            genderIcon.setImageResource(R.drawable.ic_user_male);
            genderLayout.setBackgroundResource(R.drawable.bg_gender_male);
        } else if ("女".equals(sex)) {
            genderIcon.setImageResource(R.drawable.ic_user_famale);
            genderLayout.setBackgroundResource(R.drawable.bg_gender_famal);
        }

        ageView.setText(data.get("age").toString());
        timeView.setText(data.get("time").toString());
        distanceView.setText(data.get("distance").toString());

        LinearLayout dropLayout = (LinearLayout) headerView.findViewById(R.id.lt_comp_dropdown);
        dropLayout.setVisibility(View.GONE);

        String desc = ValueUtil.toTrimmedString(data.get("desc"));

        desc = DensityUtils.formatText(desc);

        descView.setText(desc);
        // Clearing ellipsize and single-line mode lets the full description wrap over as many
        // lines as it needs.
        descView.setEllipsize(null);
        descView.setSingleLine(false);

        String destsName = ValueUtil.toTrimmedString(data.get("dests_name"));
        // Destinations are linked only when the text is non-empty. destLocMap is handed to every
        // link span along with the place name that span covers.
        if (destsName != null && !"".equals(destsName)) {
            destsView.setMovementMethod(LinkMovementMethod.getInstance());
            destsView.setText(buildLinkedText(destsName, (Map<String, Object>) data.get("destLocMap")), TextView.BufferType.SPANNABLE);
        }

        String timeRange = ValueUtil.toTrimmedString(data.get("start_time")) + "至" + ValueUtil.toTrimmedString(data.get("end_time"));
        timeRangeView.setText(timeRange);

        String goLocalNum = ValueUtil.toTrimmedString(data.get("go_loc_n"));

        descView.setText(desc);

        // The location row is shown only when dest_n is non-empty after trimming.
        if (TextUtils.isEmpty(ValueUtil.toTrimmedString(data.get("dest_n")))) {
            locationLayout.setVisibility(View.GONE);
        } else {
            locationLayout.setVisibility(View.VISIBLE);
            destView.setText(ValueUtil.toTrimmedString(data.get("dest_n")) );
        }

        // String.valueOf turns a missing count into the text null instead of throwing.
        commentNumView.setText(String.valueOf(data.get("comm_n")));
        loveCountView.setText(String.valueOf(data.get("love_n")));

        shareLayout = (LinearLayout) headerView.findViewById(R.id.lt_comp_share);
        shareLayout.setOnClickListener(this);

        loveUsers = (List<Map<String, Object>>) data.get("loveList");
        if (loveUsers != null && loveUsers.size() > 0) {
            loveGridLayout.setVisibility(View.VISIBLE);
        } else {
            loveGridLayout.setVisibility(View.GONE);
            loveUsers = new ArrayList<Map<String, Object>>();
        }

        loveAdapter = new LoveAvatarAdapter(context, loveUsers);
        loveGrid.setAdapter(loveAdapter);
        // The column count is set to the adapter's item count so the avatars sit in one row; the
        // like toggle sets it again after changing the list.
        loveGrid.setNumColumns(loveAdapter.getCount());
        // The visit count is wrapped in parentheses, so 12 is shown as (12).
        visitCountView.setText("(" + data.get("visit_n") + ")");


        List<String> picSmallUrls = (List<String>) data.get("imgSmallList");
        List<String> picBigUrls = (List<String>) data.get("imgBigList");

        // Pictures are shown only when both the small and the big URL lists are non-empty. The
        // grid displays the small images, and the click listener receives both lists.
        if (picSmallUrls == null || picSmallUrls.size() == 0
                || picBigUrls == null || picBigUrls.size() == 0) {
            picGrid.setVisibility(headerView.GONE);
        } else {
            picGrid.setVisibility(headerView.VISIBLE);
            picAdapter = new GridPicAdapter(context, picSmallUrls);

            picGrid.setAdapter(picAdapter);

            picGrid.setOnItemClickListener(new GalleryItemClickListener(this, picBigUrls, picSmallUrls));
        }

        if ("Y".equals(data.get("voted_by_me"))) {
            loveIcon.setImageResource(R.drawable.ic_love_active);
        } else {
            loveIcon.setImageResource(R.drawable.ic_love_normal);
        }

        loveLayout.setOnClickListener(this);

        // The liked-users listener captures the count at this moment; the like toggle later
        // changes love_n without replacing this listener.
        int loveCount = ValueUtil.toInteger(data.get("love_n"));
        loveGridLayout.setOnClickListener(new LikedUsersClickListener(this, loveCount));

        locationLayout.setOnClickListener(new LocationClickListener(this));


        similarLayout = (LinearLayout) headerView.findViewById(R.id.lt_similar);
        similarCount = (TextView) headerView.findViewById(R.id.tv_similar_count);

        // At most the first two similar posts are previewed. The count label shows the full list
        // size, and the forward row opens the whole list.
        List<Map<String, Object>> similarList = (List<Map<String, Object>>) data.get("similar");
        if (similarList != null && similarList.size() > 0) {
            AppLog.debug("CompanyDetailActivity","similar(0)::=" + similarList.get(0));

            similarLayout.setVisibility(headerView.VISIBLE);
            LinearLayout similarForword = (LinearLayout) headerView.findViewById(R.id.lt_similar_forword);
            similarForword.setOnClickListener(this);
            similarCount.setText("(" + similarList.size() + ")");

            similarAvatar1 = (CircleImageView) headerView.findViewById(R.id.similar_avatar_1);
            AppLog.debug("CompanyDetailActivity","similarAvatar1(0)::=" + similarList.get(0).get("imageUrl"));

            imageLoader.displayAvatar(ValueUtil.toTrimmedString(similarList.get(0).get("imageUrl")), similarAvatar1, 100,
                    ValueUtil.toTrimmedString(similarList.get(0).get("sex")));

            similarDest1 = (TextView) headerView.findViewById(R.id.similar_dest_1);
            similarDest1.setText(similarList.get(0).get("dests_name").toString());
            similarTime1 = (TextView) headerView.findViewById(R.id.similar_time_1);
            similarTime1.setText(similarList.get(0).get("start_time").toString() + " 至 " + similarList.get(0).get("end_time").toString());

            similarItem1 = (RelativeLayout) headerView.findViewById(R.id.rlt_similar_1);
            similarItem2 = (RelativeLayout) headerView.findViewById(R.id.rlt_similar_2);

            // Both preview rows get listeners even when the second row is hidden; onClick checks
            // the list size again before it opens entry two.
            similarItem1.setOnClickListener(this);
            similarItem2.setOnClickListener(this);

            if (similarList.size() > 1) {
                similarItem2.setVisibility(headerView.VISIBLE);
                similarAvatar2 = (CircleImageView) headerView.findViewById(R.id.similar_avatar_2);
                imageLoader.displayAvatar(ValueUtil.toTrimmedString(similarList.get(1).get("imageUrl")), similarAvatar2,
                        100, ValueUtil.toTrimmedString(similarList.get(1).get("sex")));

                similarDest2 = (TextView) headerView.findViewById(R.id.similar_dest_2);
                similarDest2.setText(similarList.get(1).get("dests_name").toString());

                similarTime2 = (TextView) headerView
                        .findViewById(R.id.similar_time_2);
                similarTime2.setText(similarList.get(1).get("start_time").toString() + " 至 "
                        + similarList.get(1).get("end_time").toString());
            } else {
                similarItem2.setVisibility(headerView.GONE);
            }
        } else {
            similarLayout.setVisibility(headerView.GONE);
        }

        // Commits a new comment fragment for objId into R.id.content, so each run of fillHeader
        // replaces the previous fragment.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        commentFragment = CommentFmt.newInstance(objId, 1);
        transaction.replace(R.id.content, commentFragment);
        transaction.commit();
    }

    /**
     * Turns each place name in destsName, separated by em dashes, into a clickable
     * DestinationLinkSpan. Each search starts where the previous name ended, so repeated names get
     * their own ranges. For example, 甲—乙—甲 splits into 甲, 乙, 甲, found at 0, 2 and 4, which gives
     * spans [0,1), [2,3) and [4,5). Text with no dash gets one span over the whole string.
     */
    private SpannableStringBuilder buildLinkedText(String destsName, Map<String, Object> destLocMap) {
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        ssBuilder.append(destsName);
        String[] split = destsName.split("—");
        // split drops trailing empty strings, so text made only of dashes yields no pieces and no
        // spans.
        if (split.length > 0) {
            int from = 0;
            for (int i = 0; i < split.length; i++) {
                String locName = split[i];
                int startIndex = destsName.indexOf(locName, from);
                from = startIndex + locName.length();
                DestinationLinkSpan span = new DestinationLinkSpan(this, destLocMap, locName);
                ssBuilder.setSpan(span, startIndex, startIndex + locName.length(), 0);
            }
        }

        return ssBuilder;
    }

    /**
     * 加载单条约伴信息
     *
     * @param id
     */
    public void loadDetail(String id) {
        // Does nothing for a null or empty id. Otherwise it sends the app's stored coordinates as
        // JSON-built parameters under the tag comp. DetailResponseListener receives the reply, and
        // FetchErrorListener receives any failure.
        if (id != null && !"".equals(id)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("lat", app.getLongitude());
            params.put("lng", app.getLatitude());
            String url = ApiUrls.nearbyCompanyInfoUrl(id);

            Map<String, String> params0 = ApiUrls.buildJsonParams(new JSONObject(params));
            AppLog.debug("CompanyDetailActivity", "--请求url：" + url + ", params: " + params0);
            JsonMapRequest request = new JsonMapRequest(url, params0,
                    new DetailResponseListener(this), new FetchErrorListener(this));

            app.addRequest(request, "comp");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        // Reports the click to the NBS event tracer before dispatching on the view id.
        NBSEventTrace.onClickEvent(v);

        switch (v.getId()) {
            case R.id.lt_header_left:
            case R.id.ib_header_left:
                super.onBackPressed();
                break;

            case R.id.tv_commm_send:// 发送评论
                // An empty user id counts as not logged in: the user is sent to login and nothing
                // is posted.
                if (TextUtils.isEmpty(currentUser.getUserId())) {
                    DialogHelper.redirectToLogin(context);
                } else {
                    // 发送评论
                    String commentText = commentInput.getText().toString().trim();
                    // Empty or whitespace-only text is rejected with a toast, and the input keeps
                    // its content.
                    if (commentText == null || "".equals(commentText)) {
                        ToastUtil.showToast(this, "评论内容不能为空");
                    } else {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        // A reply carries ref_id and ref_user, and its text gets 回复, the reply
                        // name and a colon in front. For example, replyName 小王 with the text hi
                        // becomes 回复小王: hi.
                        if (isReply) {// 如果为回复评论
                            params.put("ref_id", refId);
                            params.put("ref_user", refUser);
                            params.put("comment", "回复" + replyName + ": "
                                    + commentInput.getText().toString().trim());
                        } else {// 如果不是回复评论
                            params.put("comment", commentInput.getText().toString().trim());
                        }

                        // The input is cleared before the fragment sends, so the text survives
                        // only in the params map; the container height is reset afterwards.
                        hideEmote();
                        KeyboardUtils.hideSoftKeyboard(commentInput, context);
                        commentInput.setText("");
                        commentFragment.sendComment(params);

                        KeyboardUtils.resetLayoutHeight(container);
                    }
                }

                break;
            case R.id.lt_company_love:

                if (TextUtils.isEmpty(currentUser.getUserId())) {
                    DialogHelper.redirectToLogin(context);

                    return;
                }

                // The like toggle is optimistic: the count, list, data map and icon change locally
                // at once, and the add or remove request is sent without waiting for its answer.
                // For example, love_n 3 with no vote becomes 4 with the user first in the list,
                // while a voted post with love_n 0 stays at 0 because the decrement stops at zero.
                int loveCount = ValueUtil.toInteger(data.get("love_n"));
                boolean voted_by_me = "Y".equals(ValueUtil.toTrimmedString(data.get("voted_by_me")));

                Log.d("CompanyDetailActivity", "isVoted==" + voted_by_me);
                int loveIconId = R.drawable.ic_love_normal;
                if (voted_by_me) {
                    loveCount = (loveCount < 1) ? 0 : (loveCount - 1);
                    //从loveUsers移除当前用户
                    for (int i = 0; i < loveUsers.size(); i++) {
                        Map<String, Object> loveUser = loveUsers.get(i);
                        if (currentUser.getUserId().equals(ValueUtil.toTrimmedString(loveUser.get("user_id")))) {
                            loveUsers.remove(i);
                            break;
                        }
                    }
                    data.put("love_n", loveCount);

                    removeLove(objId, currentUser.getUserId());
                    data.put("voted_by_me", "N");
                    loveIconId = R.drawable.ic_love_normal;
                    ((ImageView) ((LinearLayout) v).getChildAt(0)).setImageResource(loveIconId);
                } else {
                    loveCount++;
                    //在loveUsers开头插入当前用户
                    Map<String, Object> temp = new HashMap<String, Object>();
                    temp.put("user_id", currentUser.getUserId());
                    temp.put("user_name", currentUser.getName());

                    Log.d("CompanyDetailActivity", "点赞图片:" + currentUser.getPtKey() + ",sex:" + currentUser.getSex());
                    temp.put("loveImg", currentUser.getPtKey());
                    temp.put("sex", currentUser.getSex());
                    loveUsers.add(0, temp);
                    data.put("love_n", loveCount);

                    addLove(objId, currentUser.getUserId());
                    data.put("voted_by_me", "Y");
                    loveIconId = R.drawable.ic_love_active;
                    ((ImageView) ((LinearLayout) v).getChildAt(0)).setImageResource(loveIconId);
                }

                // The avatar row hides at zero likes. Otherwise the columns are reset to the new
                // item count and the adapter is told that the list changed.
                if (loveCount == 0) {
                    loveGridLayout.setVisibility(View.GONE);
                } else {
                    loveGridLayout.setVisibility(View.VISIBLE);
                    loveGrid.setNumColumns(loveAdapter.getCount());
                    loveAdapter.notifyDataSetChanged();
                }

                // Relies on the like layout having the icon as child 0 and the count text as child
                // 1.
                TextView likeCount = (TextView) ((LinearLayout) v).getChildAt(1);
                likeCount.setText(String.valueOf(loveCount));
                likeCount.setVisibility(View.VISIBLE);

                break;

            case R.id.lt_comp_share:
                // A new popup is built on each click, centred on popup_layout.
                // CompanyMessageHandler is given this activity, and dismissSharePopup closes the
                // popup.
                SharePopupWindow sharePopupWindow = new SharePopupWindow(context);
                sharePopupWindow.setHandler(new CompanyMessageHandler(this));

                sharePopup = sharePopupWindow.getPopupWindow();
                sharePopup.showAtLocation((View) findViewById(R.id.popup_layout),
                        Gravity.CENTER, 0, 0);

                break;

            case R.id.lt_similar_forword:
                // Opens the full similar list in AboutRemdActivity with type 3; the cast requires
                // the similar value to be an ArrayList.
                Intent intent1 = new Intent(context, AboutRemdActivity.class);
                intent1.putExtra("type", 3);
                intent1.putExtra("title", "相似约伴");
                intent1.putExtra("similar",
                        (ArrayList<Map<String, Object>>) data.get("similar"));
                startActivity(intent1);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;
            case R.id.rlt_similar_1:
                // Opens another instance of this screen with the first similar post as its data
                // map and the keyboard closed. Nothing happens if the list is missing or empty.
                Intent intent2 = new Intent(this, CompanyDetailActivity.class);
                Bundle bundle1 = new Bundle();
                ArrayList<Map<String, Object>> similarList1 =
                        (ArrayList<Map<String, Object>>) data.get("similar");
                if (similarList1 != null && similarList1.size() > 0) {
                    bundle1.putSerializable("data", (Serializable) similarList1.get(0));
                    bundle1.putBoolean("isShowKeyboard", false);
                    intent2.putExtras(bundle1);
                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                    startActivity(intent2);
                }
                break;
            case R.id.rlt_similar_2:
                // Same as the first row but for the second similar post, so the list needs at
                // least two entries.
                Intent intent3 = new Intent(this, CompanyDetailActivity.class);
                Bundle bundle2 = new Bundle();
                ArrayList<Map<String, Object>> similarList2 =
                        (ArrayList<Map<String, Object>>) data.get("similar");
                if (similarList2 != null && similarList2.size() > 1) {
                    bundle2.putSerializable("data", (Serializable) similarList2.get(1));
                    bundle2.putBoolean("isShowKeyboard", false);
                    intent3.putExtras(bundle2);
                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                    startActivity(intent3);
                }
                break;
            case R.id.lt_comm_emote:
                // Shows the emote panel, then resets the container height 500 ms later.
                showEmote();

                emoteLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.resetLayoutHeight(container);
                    }
                }, 500);

                break;
            default:
                break;
        }
    }

    /**
     * Sends a like for objId whose body holds the app's coordinates under loc and its snippet as
     * loc_n. A JSON error is only printed, and the request still goes out with whatever had been
     * added. LikeResponseListener receives the reply, and LoadErrorListener receives any failure.
     */
    private void addLove(String objId, String userId) {
        JSONObject jobj = new JSONObject();
        try {
            JSONObject loc = new JSONObject();
            loc.put("lng", app.getLatitude());
            loc.put("lat", app.getLongitude());

            jobj.put("loc", loc);
            jobj.put("loc_n", app.getSnippet());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = ApiUrls.nearbyCompanyAddLoveUrl(objId);

        Map<String, String> params0 = ApiUrls.buildJsonParams(jobj);
        Request<JSONObject> jsonRequest = new JsonMapRequest(url, params0,
                new LikeResponseListener(CompanyDetailActivity.this), new LoadErrorListener(
                CompanyDetailActivity.this));

        // Marks the request so that Volley may cache its response.
        jsonRequest.setShouldCache(true);

        app.addRequest(jsonRequest, "comp");

    }

    /**
     * Cancels the like using only the common parameters. UnlikeResponseListener and
     * RequestErrorListener receive the outcome.
     */
    private void removeLove(String objId, String userId) {
        String url = ApiUrls.nearbyCompanyCancelLoveUrl(objId);
        Map<String, String> params0 = ApiUrls.createCommonParams();

        JsonMapRequest request = new JsonMapRequest(url, params0, new UnlikeResponseListener(
                CompanyDetailActivity.this), new RequestErrorListener(CompanyDetailActivity.this));
        app.addRequest(request, "comp");
    }

    /**
     * Acts only when the panel is hidden: it shows the panel, resizes the container around
     * emoteLayout and hides the keyboard, leaving only the panel up.
     */
    private void showEmote() {
        if (!emoteInput.isShown()) {
            emoteInput.show(this, true);

            KeyboardUtils.adjustLayoutHeight(container, emoteLayout);
            KeyboardUtils.hideSoftKeyboard(commentInput, context);
        }
    }

    /**
     * Hides the panel with GONE but leaves the container height alone; callers reset the height
     * themselves where they need to.
     */
    private void hideEmote() {
        if (emoteInput.isShown()) {
            emoteInput.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);

        if (v.getId() == R.id.eet_detail_comms_write) {
            emoteLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showSoftKeyboard(commentInput, context);
                }
            }, 300);

        } else {
            KeyboardUtils.hideSoftKeyboard(commentInput, context);
            KeyboardUtils.resetLayoutHeight(container);
        }

        hideEmote();

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard whenever the screen loses the foreground.
        KeyboardUtils.hideSoftKeyboard(commentInput, context); //隐藏键盘
    }

    /**
     * Does nothing if no popup is showing. After dismissal the reference is cleared, so the next
     * share click builds a new popup.
     */
    public void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            sharePopup = null;
        }
    }

    @SuppressWarnings("unchecked")
    final void loadPicture(int methodIndex) {

        // Loads the first small picture at 100 by 100 and passes methodIndex on to
        // ShareImageCallBack. imgSmallList must be non-empty, because get(0) is called without a
        // check.
        List<String> picSmallUrls = (List<String>) data.get("imgSmallList");
        imageLoader.loadWithCallback(picSmallUrls.get(0), 100, 100, new ShareImageCallBack(this, methodIndex));
    }

    @SuppressWarnings("unchecked")
    final void loadFirstImage() {
        List<String> picSmallUrls = (List<String>) data.get("imgSmallList");
        // Loads the same first small picture at 100 by 100 for ShareSummaryImageCallback, with the
        // same non-empty requirement.
        imageLoader.loadWithCallback(picSmallUrls.get(0), 100, 100, new ShareSummaryImageCallback(this));
    }

    @SuppressWarnings("unchecked")
    final void shareWithImages() {
        // Shares the post to Qzone with its description and every small picture URL; the cast
        // requires imgSmallList to be an ArrayList.
        String desc = ValueUtil.toTrimmedString(data.get("desc"));
        ArrayList<String> picSmallUrls = (ArrayList<String>) data.get("imgSmallList");

        QqShareManager qq = new QqShareManager(context);
        qq.shareToQzoneWithImages(2, objId, "城迹--分享约伴", desc, picSmallUrls);
    }

    @SuppressWarnings("unchecked")
    final void shareWithFirstImage() {
        // Shares to QQ with only the first small picture, so imgSmallList must be non-empty.
        String desc = ValueUtil.toTrimmedString(data.get("desc"));
        ArrayList<String> picSmallUrls = (ArrayList<String>) data.get("imgSmallList");

        QqShareManager qq = new QqShareManager(context);
        qq.shareToQq(2, objId, "城迹--分享约伴", desc, picSmallUrls.get(0));
    }
}
