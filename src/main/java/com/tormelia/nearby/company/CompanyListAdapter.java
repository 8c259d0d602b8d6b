/*
 * Binds each companion post map in items to a recycled list row, attaches per-row listeners, and
 * sends like and unlike requests for a post. getView fills the ViewHolder kept in the row's tag
 * from keys such as sex, dests_name, love_n, loveList and imgSmallList, and creates fresh listener
 * objects that receive this adapter together with the current user, the position or the row's map.
 * buildLinkedText turns the destination string into one clickable span per name. addLove and
 * cancelLove each build a JsonMapRequest and queue it through app, with response and error
 * listeners that also hold this adapter.
 */
package com.tormelia.nearby.company;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.common.view.FixedGridView;
import com.tormelia.nearby.remd.GridPicAdapter;
import com.tormelia.nearby.remd.LoveAvatarAdapter;
import com.tormelia.storage.User;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 陪伴列表的适配器
 */
public class CompanyListAdapter extends BaseAdapter {

    Handler handler;

    /**
     * 上下文
     */
    Context context;

    /**
     * 应用级对象
     */
    private BaseApplication app;

    /**
     * 异步图片加载
     */
    private ImageLoader imageLoader;

    /**
     * 陪伴项目列表数据
     */
    List<Map<String, Object>> items;

    /**
     * 适配器
     */
    private BaseAdapter imageGridAdapter;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // items must be non-null before the list asks for a count, and the constructor assigns it;
        // the count follows the list directly, so notifyDataSetChanged is needed after the list
        // changes.
        return items.size();

    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the row's map; code that needs the data reads
        // items.get(position) itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means there is no row to reuse, so one is inflated, every child is
        // looked up once, and the holder is stored as the tag. A reused row gets its holder back
        // from the tag, so every field below has to be set on each call or the row shows the
        // previous item's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nearby_company_list_item, null);
            holder = new ViewHolder();
            holder.photo = (CircleImageView) convertView.findViewById(R.id.user_photo);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.genderLayout = (LinearLayout) convertView.findViewById(R.id.user_item_layout_gender);
            holder.genderIcon = (ImageView) convertView.findViewById(R.id.user_item_iv_gender);
            holder.ageView = (TextView) convertView.findViewById(R.id.user_item_tv_age);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_tv_time);
            holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.destsView = (TextView) convertView.findViewById(R.id.tv_company_list_dests);
            holder.timeRangeView = (TextView) convertView.findViewById(R.id.tv_company_list_time);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_company_list_desc);
            holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.lt_comp_location);
            holder.picGrid = (FixedGridView) convertView.findViewById(R.id.grid_company_pic);
            holder.commentCount = (TextView) convertView.findViewById(R.id.tv_company_comm_n);
            holder.loveCount = (TextView) convertView.findViewById(R.id.tv_company_love_n);
            holder.visitCount = (TextView) convertView.findViewById(R.id.tv_company_visit_n);
            holder.destView = (TextView) convertView.findViewById(R.id.tv_dest_n);
            holder.loveIcon = (ImageView) convertView.findViewById(R.id.iv_company_love);
            holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.lt_company_comment);
            holder.loveLayout = (LinearLayout) convertView.findViewById(R.id.lt_company_love);
            holder.dropdownLayout = (LinearLayout) convertView.findViewById(R.id.lt_comp_dropdown);
            holder.loveGrid = (GridView) convertView.findViewById(R.id.company_love_grid);
            holder.loveGridLayout = (LinearLayout) convertView.findViewById(R.id.lt_love_grid);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.lt_comp_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaseApplication baseApp = (BaseApplication) app;
        // The current user is read on every bind and passed to the comment, like, dropdown and
        // share listeners.
        final User user = baseApp.getCurrentUser();

        // 获取相应数据
        Map map = items.get(position);

        // 显示性别
        String sex = ValueUtil.toTrimmedString(map.get("sex"));

        // 显示头像
        String imageURL = (String) map.get("imageUrl");
        imageLoader.displayAvatar(imageURL, holder.photo, 100, sex);

        // 显示名称，或者用户昵称
        holder.userName.setText(ValueUtil.toStringOrDefault(map.get("user_name"), "用户"));

        // 按性别显示不同的图标和背景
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
        // 显示年龄
        holder.ageView.setText(ValueUtil.toTrimmedString(map.get("age")));

        // 显示时间
        holder.timeView.setText(ValueUtil.toTrimmedString(map.get("time")));

        // 显示距离
        holder.distanceView.setText(ValueUtil.toTrimmedString(map.get("distance")));

        // 显示目的地，支持超链接
        String destName = ValueUtil.toTrimmedString(map.get("dests_name"));
        // The destination is shown as links only when the trimmed name is non-empty; otherwise the
        // text is cleared so a reused row drops its old links.
        if(destName != null && !"".equals(destName)) {
            // LinkMovementMethod lets the clickable spans from buildLinkedText receive taps;
            // without it the text is drawn but tapping does nothing.
            holder.destsView.setMovementMethod(LinkMovementMethod.getInstance());
            Map<String,Object> destLocMap = (Map<String, Object>) map.get("destLocMap");
            holder.destsView.setText(buildLinkedText(destName, destLocMap), TextView.BufferType.SPANNABLE);
        } else {
            holder.destsView.setText("");
        }

        // 显示时间段
        String timeRange = ValueUtil.toTrimmedString(map.get("start_time")) + "至" + ValueUtil.toTrimmedString(map.get("end_time"));
        // Start and end are joined by 至, so start A and end B display as A至B.
        holder.timeRangeView.setText(timeRange);

        // 出发地
        String goFrom = ValueUtil.toTrimmedString(map.get("go_loc_n"));

        // 显示描述
        String desc = DensityUtils.formatText(ValueUtil.toTrimmedString(map.get("desc")));
        holder.descView.setText(desc);

        // 目的地为空时不显示目的地布局
        if (TextUtils.isEmpty(ValueUtil.toTrimmedString(map.get("dest_n")))) {
            holder.locationLayout.setVisibility(View.GONE);
        } else {
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.destView.setText(ValueUtil.toTrimmedString(map.get("dest_n")));
        }

        // 显示评论数
        int commentCount = ValueUtil.toInteger(map.get("comm_n"));
        // The text is set before the visibility check, so a count of 0 still holds "0" but is
        // hidden.
        holder.commentCount.setText(String.valueOf(commentCount));
        // 不显示为0
        if(commentCount == 0) {
            holder.commentCount.setVisibility(View.INVISIBLE);
        } else {
            holder.commentCount.setVisibility(View.VISIBLE);
        }

        // 显示赞数(是否点赞了，显示不同的心形图标)
        int likeCount = ValueUtil.toInteger(map.get("love_n"));
        String votedByMe = ValueUtil.toTrimmedString(map.get("voted_by_me"));
        // Only the exact value Y selects the active heart; any other value, or a missing one,
        // shows the normal heart.
        if("Y".equals(votedByMe)) {
            holder.loveIcon.setImageResource(R.drawable.ic_love_active);
        } else {
            holder.loveIcon.setImageResource(R.drawable.ic_love_normal);
        }
        holder.loveCount.setText(String.valueOf(likeCount));
        // 不显示为0
        if(likeCount == 0) {
            holder.loveCount.setVisibility(View.INVISIBLE);
        } else {
            holder.loveCount.setVisibility(View.VISIBLE);
        }

        // 给赞头像列表取消点击
        List userList = null;
        // A row without loveList gets an empty list, so the avatar adapter and the like listener
        // always receive a non-null list.
        if (map.containsKey("loveList")) {
            userList = (List) map.get("loveList");
        } else {
            userList = new ArrayList();
        }
        final LoveAvatarAdapter loveAdapter = new LoveAvatarAdapter(context, userList);
        final List likerList = userList;
        // The avatar grid is made non-pressed, disabled and non-clickable, so the grid itself does
        // not take taps as its own.
        holder.loveGrid.setPressed(false);
        holder.loveGrid.setEnabled(false);
        holder.loveGrid.setClickable(false);
        // 设置数据适配器
        holder.loveGrid.setAdapter(loveAdapter);
        // 图标紧凑，确保它们挨着显示
        holder.loveGrid.setNumColumns(loveAdapter.getCount());
        // 赞布局
        if (userList != null && userList.size() > 0) {
            holder.loveGridLayout.setVisibility(View.VISIBLE);
        } else {
            holder.loveGridLayout.setVisibility(View.GONE);
        }
        // 赞列表点击
        holder.loveGridLayout.setOnClickListener(new LikeListClickListener(this, likeCount, map));

        holder.loveGrid.setOnItemClickListener(new LoveGridItemClickListener(this));

        // 显示被浏览数量
        int visitCount = ValueUtil.toInteger(map.get("visit_n"));
        // The visit count is wrapped in parentheses, so 12 displays as (12).
        holder.visitCount.setText("(" + String.valueOf(visitCount) + ")");
        // 不显示为0
        if(visitCount == 0) {
            holder.visitCount.setVisibility(View.INVISIBLE);
        } else {
            holder.visitCount.setVisibility(View.VISIBLE);
        }

        // 显示图片列表
        List<String> smallURLs = (List) map.get("imgSmallList");
        final List<String> bigURLs = (List) map.get("imgBigList");
        // The picture grid is shown only when both the small and the big URL lists are non-null
        // and non-empty. Small URLs feed the thumbnails, and both lists go to the click listener.
        if (smallURLs == null || smallURLs.size() == 0 || bigURLs == null || bigURLs.size() == 0) {
            holder.picGrid.setVisibility(View.GONE);
        } else {
            holder.picGrid.setVisibility(View.VISIBLE);
            // A new GridPicAdapter is created on every bind and stored in imageGridAdapter,
            // replacing the adapter set for the previous row.
            imageGridAdapter = new GridPicAdapter(context, smallURLs);
            holder.picGrid.setAdapter(imageGridAdapter);
            holder.picGrid.setOnItemClickListener(new ImageBrowserItemClickListener(this, bigURLs, smallURLs));
        }

        // 设置监听器
        holder.commentLayout.setOnClickListener(new CompanyDetailClickListener(this, user, position));

        // 点赞
        final GridView loveGrid = holder.loveGrid;
        final LinearLayout loveGridLayout = holder.loveGridLayout;
        final LinearLayout loveLayout = holder.loveLayout;
        // The like listener receives this row's position, map, liker list, avatar grid, grid
        // layout and avatar adapter.
        holder.loveLayout.setOnClickListener(new LikeClickListener(this, user, position, map, likerList, loveGridLayout, loveGrid, loveAdapter));

        holder.photo.setOnClickListener(new ProfileClickListener(this, map));

        // The dropdown listener receives the whole row view rather than one child view.
        holder.dropdownLayout.setOnClickListener(new LongClickListener(this, user, convertView));

        // 目的地点击
        holder.locationLayout.setOnClickListener(new MapClickListener(this, map));

        // 点击分享按钮
        holder.shareLayout.setOnClickListener(new ShareClickListener(this, position, user));

        return convertView;
    }

    /**
     * 创建带有超链接的分割字符串
     */
    private SpannableStringBuilder buildLinkedText(String data, Map<String, Object> destLocMap) {
        // The full string is appended first and the spans are laid over it, so the displayed text,
        // separators included, is unchanged.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(data);
        // Names are separated by an em dash, so A—B—C splits into A, B and C.
        String spiltChar = "\u2014";
        String[] datas = data.split(spiltChar);
        if (datas.length > 0) {
            int from = 0;
            for (int i = 0, len = datas.length; i < len; i++) {
                String name = datas[i];
                // indexOf searches from the end of the previous name, so each name is spanned at
                // its own place.
                int start = data.indexOf(name, from);
                // For A—B—C the spans cover 0–1, 2–3 and 4–5. Each is a MapLinkSpan for that name
                // built with the shared destLocMap.
                int end = name.length() + start;
                from = end;
                builder.setSpan(new MapLinkSpan(this, destLocMap, name), start, end, 0);
            }
        }
        return builder;
    }

    /**
     * Holds the child views found once at inflation, so reused rows skip findViewById; it stores
     * no item data.
     */
    static class ViewHolder {

        /**
         * 图像
         */
        CircleImageView photo;

        /**
         * 用户名称
         */
        TextView userName;
        /**
         * 性别布景
         */
        LinearLayout genderLayout;

        /**
         * 性别图标
         */
        ImageView genderIcon;

        /**
         * 年龄
         */
        TextView ageView;

        /**
         * 下拉按钮
         */
        LinearLayout dropdownLayout;

        /**
         * 结伴发布时间
         */
        TextView timeView;

        /**
         * 距离
         */
        TextView distanceView;

        /**
         * 目的地
         */
        TextView destsView;

        /**
         * 结伴时间范围
         */
        TextView timeRangeView;

        /**
         * 描述
         */
        TextView descView;

        /**
         * 目的地
         */
        LinearLayout locationLayout;

        /**
         * 图片列表
         */
        FixedGridView picGrid;

        /**
         * 评论数
         */
        TextView commentCount;

        /**
         * 点赞数
         */
        ImageView loveIcon;
        TextView loveCount;

        /**
         * 被浏览数
         */
        TextView visitCount;

        /**
         * 目的地名称
         */
        TextView destView;
        
        /**
         * 评论按钮
         */
        LinearLayout commentLayout;

        /**
         * 赞按钮
         */
        LinearLayout loveLayout;

        /**
         * 赞图标列表
         */
        GridView loveGrid;

        /**
         * 赞图标布局
         */
        LinearLayout loveGridLayout;

        /**
         * 分享按钮
         */
        LinearLayout shareLayout;

    }

    /**
     * 点赞
     * 
     * @param itemID 项目ID
     */
    final void addLove(String itemID, int position, String userId) {

        // Sends a like for itemID, with the current location as loc and app.getSnippet() as loc_n.
        // If building the body throws, the request still goes out with the fields set so far.
        JSONObject entity = new JSONObject();
        try {
            JSONObject location = new JSONObject().put("lng", app.getLatitude()).put("lat", app.getLongitude());
            entity.put("loc", location);
            entity.put("loc_n", app.getSnippet());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The item id goes into the URL, and the JSON body is wrapped by ApiUrls.buildJsonParams.
        // The request is queued on app with a like-response listener and an error listener that
        // both hold this adapter.
        String requestURL = ApiUrls.nearbyCompanyAddLoveUrl(itemID);
        Map params = ApiUrls.buildJsonParams(entity);
        JsonMapRequest request = new JsonMapRequest(requestURL, params, new ListLikeResponseListener(this),
                new CompanyListErrorListener(this));
        app.addRequest(request);

    }

    /**
     * 取消点赞
     */
    final void cancelLove(String itemID, int position, String userId) {
        
        // Unlike sends no location body, only ApiUrls.createCommonParams, and uses a different
        // error listener class from addLove.
        String requestURL = ApiUrls.nearbyCompanyCancelLoveUrl(itemID);
        Map params = ApiUrls.createCommonParams();
        JsonMapRequest request = new JsonMapRequest(requestURL, params, new ListUnlikeResponseListener(this),
                new CompanyListSilentErrorListener(this));
        app.addRequest(request);
    }

    /**
     * The image loader is built on the application's request queue, so app must be non-null. The
     * items list is kept by reference, so later changes to the caller's list show here after
     * notifyDataSetChanged.
     */
    public CompanyListAdapter(Context context, BaseApplication app, List<Map<String, Object>> items, boolean showMenu) {
        super();
        this.context = context;
        this.app = app;
        this.items = items;
        this.imageLoader = ImageLoader.create(this.app.getRequestQueue());
    }

}
