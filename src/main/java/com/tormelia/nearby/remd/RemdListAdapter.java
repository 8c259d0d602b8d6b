/*
 * Binds a list of recommendation posts, each a Map of server fields, to list rows, choosing per
 * post between a text-only layout and an image layout. Every clickable region gets a small
 * listener object that keeps a reference back to this adapter and reads its activity and context
 * fields, which is why those fields are package-private. Liking and unliking go out as Volley
 * requests through sendLove and sendCancelLove, whose replies are handled by the Love and
 * CancelLove listener pairs. The items list passed in is read directly, so changes to it appear
 * when rows are next bound.
 */
package com.tormelia.nearby.remd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.common.view.EmoteLinkTextView;
import com.tormelia.api.RecommendRequest;
import com.tormelia.discover.circle.CircleActivity;
import com.tormelia.discover.nearuser.SpaceNewActivity;
import com.tormelia.storage.User;
import com.tormelia.storage.image.ImageLoader;
import com.tormelia.storage.cache.RemdCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐列表
 */
public class RemdListAdapter extends BaseAdapter {
    /**
     * Same object as context, cast in the constructor; it is used to start activities and to check
     * which screen hosts the list.
     */
    Activity activity;
    private BaseApplication application;
    /**
     * Header text shown above the first row only; null or empty hides the header.
     */
    private String filterTitle;
    /**
     * Whether every row shows the sort area.
     */
    private boolean showSort;

    Context context;
    private int layoutRes;
    private ImageLoader imageLoader;

    /**
     * Row data shared with the caller; each map carries keys such as sex, type, love_n,
     * imgSmallList and imgBigList that getView reads. getCount reports its size.
     */
    List<Map<String, Object>> items;

    public RemdListAdapter(Context context, BaseApplication application,
                           List<Map<String, Object>> items,
                           String title, boolean showSort) {
        // The cast requires the context to be an Activity; any other Context fails here with
        // ClassCastException.
        activity = (Activity) context;
        this.context = context;
        this.application = application;
        this.items = items;
        this.filterTitle = title;
        this.showSort = showSort;

        layoutRes = R.layout.nearby_remd_list_item;

        // The image loader is built on the application's shared Volley request queue.
        this.imageLoader = ImageLoader.create(this.application.getRequestQueue());
    }

    /**
     * Stored for other classes in this package; getView itself never reads it.
     */
    Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map; row data is read from items by
        // index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views in the row view's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        LinearLayout filterLayout; //过滤类型组合
        ImageView filterIcon; // 过滤类型icon
        TextView filterText;  //过滤类型文字
        CircleImageView userPhoto;
        TextView userName;
        LinearLayout genderLayout;
        ImageView genderIcon;
        TextView userAge;
        TextView time;
        TextView timeType;
        TextView distance;

        LinearLayout locationLayout;  //地点组合
        TextView destName;  //地点名字

        RelativeLayout picLayout;
        ImageView picImage;
        ImageView picPlain; // 素照
        TextView picCount;

        LinearLayout tagLayout;
        TextView tag;
        TextView content;

        TextView loveCount;
        LinearLayout loveLayout;
        ImageView loveIcon;
        GridView loveGrid;
        LinearLayout loveGridLayout;
        TextView visitCount;
        TextView commentCount;
        LinearLayout commentLayout;
        LinearLayout dropdownLayout;
        LinearLayout shareLayout;

        RelativeLayout plainLayout; //素照的大图展示布局
        TextView plainDesc; //素照的描述文字 (有可能带emoji表情的)
        LinearLayout sortLayout; //排序重组
        ImageView sortIcon; //排序图标
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Only a freshly inflated row does the lookups, while a recycled convertView reuses the
        // holder from its tag. Every field set below must therefore be set on each call, because
        // the row may still show another post's values.
        if (null==view) {
            view = LayoutInflater.from(this.context).inflate(this.layoutRes, null);
            holder = new ViewHolder();

            holder.filterLayout = (LinearLayout) view.findViewById(R.id.lt_filter_title);
            holder.filterIcon = (ImageView) view.findViewById(R.id.iv_filter_title);
            holder.filterText = (TextView) view.findViewById(R.id.tv_filter_title);
            holder.userPhoto = (CircleImageView) view.findViewById(R.id.user_photo);
            holder.userName = (TextView) view.findViewById(R.id.user_name);
            holder.genderLayout = (LinearLayout) view.findViewById(R.id.user_item_layout_gender);
            holder.genderIcon = (ImageView) view.findViewById(R.id.user_item_iv_gender);
            holder.userAge = (TextView) view.findViewById(R.id.user_item_tv_age);

            holder.time = (TextView) view.findViewById(R.id.item_tv_time);
            holder.timeType = (TextView) view.findViewById(R.id.item_tv_time_type);
            holder.distance = (TextView) view.findViewById(R.id.tv_distance);

            holder.locationLayout = (LinearLayout) view.findViewById(R.id.lt_remd_location);
            holder.destName = (TextView) view.findViewById(R.id.tv_dest_n);

            holder.picLayout = (RelativeLayout) view.findViewById(R.id.lt_remd_pic);
            holder.picImage = (ImageView) view.findViewById(R.id.iv_remd_pic);
            holder.picPlain = (ImageView) view.findViewById(R.id.iv_remd_pic_plain);
            holder.picCount = (TextView) view.findViewById(R.id.tv_remd_pic_n);
            holder.tagLayout = (LinearLayout) view.findViewById(R.id.lt_remd_tag);
            holder.tag = (TextView) view.findViewById(R.id.tv_remd_tag);
            holder.content = (TextView) view.findViewById(R.id.item_tv_content);

            holder.loveCount = (TextView) view.findViewById(R.id.tv_remd_love_n);
            holder.loveLayout = (LinearLayout) view.findViewById(R.id.lt_remd_love);
            holder.loveIcon = (ImageView) view.findViewById(R.id.iv_remd_love);
            holder.loveGrid = (GridView) view.findViewById(R.id.remd_love_grid);
            holder.loveGridLayout = (LinearLayout) view.findViewById(R.id.lt_love_grid);
            holder.visitCount = (TextView) view.findViewById(R.id.tv_remd_visit_n);
            holder.commentCount = (TextView) view.findViewById(R.id.tv_remd_comm_n);
            holder.commentLayout = (LinearLayout) view.findViewById(R.id.lt_remd_comment);
            holder.dropdownLayout = (LinearLayout) view.findViewById(R.id.lt_remd_dropdown);
            holder.shareLayout = (LinearLayout) view.findViewById(R.id.lt_remd_share);

            holder.plainLayout = (RelativeLayout) view.findViewById(R.id.rlt_plain);
            holder.plainDesc = (TextView) view.findViewById(R.id.eet_plain_desc);
            holder.sortLayout = (LinearLayout) view.findViewById(R.id.lt_remd_sort);
            holder.sortIcon = (ImageView) view.findViewById(R.id.iv_remd_sort);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BaseApplication app = application;
        // The current user is handed to the like, dropdown and share listeners created further
        // down.
        User user = BaseApplication.getCurrentUser();

        final Map<String, Object> item = items.get(position);
        Log.d("RemdListAdapter","filterTitle=="+filterTitle);
        // The filter header appears only on row 0 and only when a title was given; all other rows
        // hide it so recycled views do not carry it over.
        if (position == 0 && !TextUtils.isEmpty(filterTitle)) {
            holder.filterLayout.setVisibility(View.VISIBLE);
            holder.filterText.setText(filterTitle);
            if ("热门".equals(filterTitle)) holder.filterIcon.setImageResource(R.drawable.ic_filter_title_hot);
            if ("男".equals(filterTitle)) holder.filterIcon.setImageResource(R.drawable.ic_filter_title_man);
            else if ("女".equals(filterTitle)) holder.filterIcon.setImageResource(R.drawable.ic_filter_title_female);
            else if ("最新发表".equals(filterTitle)) holder.filterIcon.setImageResource(R.drawable.ic_filter_title_recent);
        } else {
            holder.filterLayout.setVisibility(View.GONE);
        }

        if (showSort) {
            holder.sortLayout.setVisibility(View.VISIBLE);
        } else {
            holder.sortLayout.setVisibility(View.GONE);
        }

        String sex = ValueUtil.getString(item.get("sex"));
        String imgUrl = ValueUtil.getString(item.get("imageUrl"));
        // The avatar is loaded at size 100, with the sex value passed along to the loader.
        this.imageLoader.displayAvatar(imgUrl,
                holder.userPhoto, 100,
                sex);

        String userName = ValueUtil.getStringOrDefault(item.get("user_name"), "用户");
        holder.userName.setText(userName);

        // A missing or unrecognised sex clears both the icon and the background, so a recycled row
        // does not keep the previous gender badge.
        if ("男".equals(sex)) {
            holder.genderIcon.setImageResource(R.drawable.ic_user_male);
            holder.genderLayout.setBackgroundResource(R.drawable.bg_gender_male);
        } else if ("女".equals(sex)) {
            holder.genderIcon.setImageResource(R.drawable.ic_user_famale);
            holder.genderLayout.setBackgroundResource(R.drawable.bg_gender_famal);
        } else {
            holder.genderIcon.setImageDrawable(null);
            holder.genderLayout.setBackgroundResource(0);
        }

        holder.userAge.setText(ValueUtil.getString(item.get("age")));

        String lastTime = ValueUtil.getString(item.get("last_time"));
        String time = ValueUtil.getString(item.get("time"));
        // With a last_time present, the label reads 发表 if it equals the post time and 回复
        // otherwise. Without a last_time, the post time is shown as 发表.
        if (lastTime!=null) {
            holder.time.setText(lastTime);
            if (lastTime.equals(time)) {
                holder.timeType.setText("发表");
            }else {
                holder.timeType.setText("回复");
            }
        } else {
            holder.time.setText(time);
            holder.timeType.setText("发表");
        }

        String desc = DensityUtils.formatText(ValueUtil.getString(item.get("desc")));

        // These casts expect the server data as HashMap and List objects and fail with
        // ClassCastException on other types. A missing key yields null, which the picture check
        // below handles.
        HashMap<String, Object> destLocMap = (HashMap<String, Object>) item.get("destLocMap");
        List<String> imgSmalls = (List<String>) item.get("imgSmallList");
        List<String> imgBigs = (List<String>) item.get("imgBigList");

        holder.distance.setText(ValueUtil.getString(item.get("distance")));

        // 根据type 展示不同的布局
        int type = ValueUtil.getInt(item.get("type"));
        // The type field selects the layout: type 2 is a description-only post drawn with picPlain
        // and the styled plain text, and any other value uses the image-and-text layout. picImage
        // is the view that later receives the thumbnail and its click handler.
        ImageView picImage = holder.picImage;
        if (type == 2) { // 只有描述
            picImage = holder.picPlain;
            holder.picPlain.setVisibility(View.VISIBLE);
            holder.picImage.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.plainLayout.setVisibility(View.VISIBLE);

            // The typeface is read from assets each time a type 2 row is bound.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/fzmwt.ttf");
            holder.plainDesc.setTypeface(typeFace);

            holder.plainDesc.setText(desc); //使用emoji表情
            // Sizes the plain picture to the screen width by 260dp, cropping to fill. For example,
            // on a screen 1080px wide at density 3 this gives 1080 by 780 pixels.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int deviceWidth = metrics.widthPixels;
            ViewGroup.LayoutParams lp = picImage.getLayoutParams();
            lp.width = deviceWidth;
            lp.height = (int)DensityUtils.dp2px(context,260);
            picImage.setLayoutParams(lp);
            picImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String destName = ValueUtil.getString(item.get("dest_n"));
            // The location label shows only when dest_n is present, and tapping it opens the map
            // at the coordinates in destLocMap.
            if (destName != null) {
                holder.locationLayout.setVisibility(View.VISIBLE);
                holder.destName.setText(destName);
                holder.locationLayout.setOnClickListener(new LocationClickListener(this, destLocMap, item));
            } else {
                holder.locationLayout.setVisibility(View.GONE);
            }

        }else { // 否则有图文
            picImage = holder.picImage;
            holder.picPlain.setVisibility(View.GONE);
            holder.picImage.setVisibility(View.VISIBLE);
            // Image posts hide the separate location row; the place name goes into the content
            // text instead.
            holder.locationLayout.setVisibility(View.GONE);
            holder.plainLayout.setVisibility(View.GONE);

            // Content is hidden only when there is no description and the location map has no
            // dest_n key.
            if (TextUtils.isEmpty(desc)
                    && (null==destLocMap || !destLocMap.containsKey("dest_n"))) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                // A non-empty dest_n makes RecommendRequest build spannable text that includes the
                // place, and the clickable movement method makes taps on that span work. Otherwise
                // plain formatted text is set.
                if (null!=destLocMap && destLocMap.containsKey("dest_n") && !TextUtils.isEmpty(ValueUtil.getString(destLocMap.get("dest_n")))) {
                    holder.content.setText(RecommendRequest.buildDestText(context, DensityUtils.formatText(desc), destLocMap),
                            TextView.BufferType.SPANNABLE);
                    holder.content.setMovementMethod(EmoteLinkTextView.ClickableMovementMethod.getInstance());
                } else {
                    holder.content.setText(DensityUtils.formatText(desc));
                }
            }
        }


        RelativeLayout picLayout = holder.picLayout;
        TextView picCount = holder.picCount;
        // Defaulting tags to empty lets the isEmpty check below cover a missing value.
        String tag = ValueUtil.getString(item.get("tags"));
        if (tag == null) tag = "";
        // Both lists must be non-empty for the picture area to show. If either is missing or
        // empty, the pictures and the tag are both hidden, even when tags has text.
        if (null == imgSmalls || imgSmalls.size()==0
                || null == imgBigs || imgBigs.size() == 0) {
            picLayout.setVisibility(View.GONE);
            holder.tagLayout.setVisibility(View.GONE);

        } else {
            picLayout.setVisibility(View.VISIBLE);
            // The badge shows the number of small images, so a post with four thumbnails shows 4.
            picCount.setText(ValueUtil.getString(imgSmalls.size()));
            //处理tags
            if (!TextUtils.isEmpty(tag)) {
                holder.tagLayout.setVisibility(View.VISIBLE);
                holder.tag.setText(tag);
            } else {
                holder.tagLayout.setVisibility(View.GONE);
            }
            // Only the first small image is shown as the thumbnail.
            String imgSmall = imgSmalls.get(0);
            // The first three rows always call display. Later rows call display only when the
            // image is already in memory or the host is CircleActivity or SpaceNewActivity;
            // otherwise they show the default image and keep the URL in the view's tag.
            if (position < 3) {
                imageLoader.display(imgSmall, picImage,0, R.drawable.img_default);
            } else {
                // 直接从cache中取图
                if (imageLoader.getFromMemory(imgSmall,0,0) == null // 缓存中没有
                        && !(this.activity instanceof CircleActivity)
                        && !(this.activity instanceof SpaceNewActivity)
                        ) {
                    picImage.setTag(imgSmall);
                    picImage.setImageResource(R.drawable.img_default);
                } else {
                    imageLoader.display(imgSmall, picImage,0, R.drawable.img_default);
                }
            }
            // Only type 1 posts get the image browser listener, which receives both URL lists.
            if (type == 1) { // 图文类型的可以点击大图
                picImage.setClickable(true);
                picImage.setOnClickListener(new ImageClickListener(this,imgBigs, imgSmalls));
            } else {
                picImage.setClickable(false); // 动态素照的不能点击
            }

        }
        //表白 -- 爱心
        int loveCount = ValueUtil.getInt(item.get("love_n"));
        String lovedByMe = ValueUtil.getString(item.get("voted_by_me"));
        // Only the exact string Y counts as liked by the current user; anything else, including
        // null, shows the normal heart.
        boolean beLoved = "Y".equals(lovedByMe);
        holder.loveIcon.setImageResource(beLoved ? R.drawable.ic_love_active : R.drawable.ic_love_normal);
        holder.loveCount.setText(ValueUtil.formatCount(loveCount));
        // A zero count is made INVISIBLE rather than GONE, so it still keeps its space in the
        // layout.
        if (loveCount == 0) {
            holder.loveCount.setVisibility(View.INVISIBLE);
        } else {
            holder.loveCount.setVisibility(View.VISIBLE);
        }

        List<Map<String, Object>> loves;
        // Without a loveList key the grid gets an empty list instead.
        if (item.containsKey("loveList")) {
            loves = (List<Map<String, Object>>) item.get("loveList");
        } else {
            loves = new ArrayList<Map<String, Object>>();
        }
        final GridView loveView = holder.loveGrid;


        final LinearLayout loveGridLayout = holder.loveGridLayout;
        final LinearLayout remdLoveLayout = holder.loveLayout;

        // A new avatar adapter is built on every bind. The grid is disabled and made non-clickable
        // so it does not handle taps itself.
        LoveAvatarAdapter adapter = new LoveAvatarAdapter(context, loves);
        loveView.setPressed(false);
        loveView.setEnabled(false);
        loveView.setClickable(false);

        if (loves!=null && loves.size()>0) { // 否则为空，则隐藏掉
            loveGridLayout.setVisibility(View.VISIBLE);
        } else {
            loveGridLayout.setVisibility(View.GONE);
        }

        loveView.setAdapter(adapter);
        // The grid gets one column per item the avatar adapter reports, so 6 avatars give 6
        // columns in one row. The grid's surrounding layout then gets LoveCountClickListener, and
        // the heart area gets LoveClickListener with this grid and adapter.
        int columns = adapter.getCount();
        loveView.setNumColumns(columns);

        //打开点赞列表listener
        loveGridLayout.setOnClickListener(new LoveCountClickListener(this,loveCount,item));

        //remd点赞区域的listener
        remdLoveLayout.setOnClickListener(new LoveClickListener(this,user,position,item,loves,loveGridLayout,loveView,adapter));


        //评论数
        int commCount = ValueUtil.getInt(item.get("comm_n"));
        // The comment count follows the same rule as likes: it is formatted for display and made
        // INVISIBLE at zero.
        holder.commentCount.setText(ValueUtil.formatCount(commCount));
        if (commCount == 0) {
            holder.commentCount.setVisibility(View.INVISIBLE);
        } else {
            holder.commentCount.setVisibility(View.VISIBLE);
        }
        LinearLayout remdcommentLayout = holder.commentLayout;
        // Only the row position is passed to OpenDetailClickListener.
        remdcommentLayout.setOnClickListener(new OpenDetailClickListener(this,position));

        //浏览数
        int visitCount = ValueUtil.getInt(item.get("visit_n"));
        // The formatted visit count is wrapped in parentheses and hidden, with its space kept,
        // when zero.
        holder.visitCount.setText("("+ValueUtil.formatCount(visitCount) + ")");
        if (visitCount == 0) {
            holder.visitCount.setVisibility(View.INVISIBLE);
        } else {
            holder.visitCount.setVisibility(View.VISIBLE);
        }


        //下拉区域
        LinearLayout remdDropdownLayout = holder.dropdownLayout;
        // The dropdown listener receives the whole row view along with the user.
        remdDropdownLayout.setOnClickListener(new LongPressClickListener(this,user,view));

        //分享区域
        LinearLayout remdShareLayout = holder.shareLayout;
        // The share listener receives the row position and the current user.
        remdShareLayout.setOnClickListener(new ShareClickListener(this,position,user));

        final CircleImageView userPhotoV = holder.userPhoto;
        // The avatar listener receives the row map and the avatar URL.
        userPhotoV.setOnClickListener(new SpaceClickListener(this,item,imgUrl));

        //click到重组界面
        LinearLayout sortLayout = holder.sortLayout;
        sortLayout.setOnClickListener(new SortClickListener(this));

        return view;
    }




    /**
     * Sends a like for the given post id, with a JSON body holding the application's location and
     * place snippet, wrapped by ApiUrls.buildJsonParams. The request runs asynchronously once
     * queued; the reply goes to LoveResponseListener and any Volley failure to LoveErrorListener,
     * and the row on screen is not changed here.
     */
    void sendLove(String id) {
        JSONObject params = new JSONObject();
        try {
            JSONObject latLng = new JSONObject();
            latLng.put("lng",application.getLatitude());
            latLng.put("lat", application.getLongitude());
            params.put("loc",latLng);
            params.put("loc_n",application.getSnippet());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = ApiUrls.nearbyRemdAddLoveUrl(id);
        Map<String,String> p = ApiUrls.buildJsonParams(params);
        AppLog.debug("RemdListAdapter", "--请求url：" + url + ", params: " + p);
        JsonMapRequest request = new JsonMapRequest(url, p,
                new LoveResponseListener(this),
                new LoveErrorListener(this));
        application.addRequest(request);
    }

    /**
     * 取消爱心
     */
    final void sendCancelLove(String remdId,int count,String loveListStr) {
        // The unlike request carries only the common parameters; its reply goes to
        // CancelLoveResponseListener and any failure to CancelLoveErrorListener.
        String url = ApiUrls.nearbyRemdCancelLoveUrl(remdId);
        Map<String,String> p = ApiUrls.createCommonParams();
        AppLog.debug("RemdListAdapter", "--请求url：" + url + ", params: " + p);
        JsonMapRequest request = new JsonMapRequest(url, p,
                new CancelLoveResponseListener(this), new CancelLoveErrorListener(this));
        application.addRequest(request);
    }

    /** Drops a deleted post from the cached list of the current user's posts. */
    void deleteFromCache(Context context, String remdId) {
        // This requires a logged-in user, because getUserId is called on getCurrentUser's result.
        new RemdCache(context).deleteRemd(BaseApplication.getCurrentUser().getUserId(), remdId);
    }
}
