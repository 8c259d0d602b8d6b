/*
 * Shows the signed-in user's commented items as a pull-to-refresh list of row maps, each holding
 * an object id, type, cover URL and the last comment's text and time. On creation it fills the
 * list from a per-user cache entry and then starts a network refresh. Pull-down reloads page 0 and
 * pull-up asks for the next page, both through requestComments with the shared params map.
 * parseComments turns a response object into row maps and either replaces or appends them to
 * comments. finishLoading then shows the list or the empty view, toasts errors, rolls back the
 * page on a failed append, and uses the "num" total to decide whether pull-up stays enabled.
 */
package com.tormelia.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.tormelia.api.UserApi;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.EmoteTextView;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.company.CompanyDetailActivity;
import com.tormelia.nearby.remd.RemdDetailActivity;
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
 * 我的评论
 *
 * @className CommsActivity
 */
public class CommsActivity extends SwipeBackActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Request parameters shared by every request this screen sends. resetParams rebuilds the map,
     * and onPullUpToRefresh only overwrites "skip", so "limit" stays at pageSize.
     */
    public HashMap<String, Object> params = new HashMap<String, Object>();
    private BaseAdapter adapter;
    protected BaseApplication application;
    Context context;
    /**
     * The current user's id, used as the key of the cached response.
     */
    String cacheKey;
    MyspaceCache cacheStore;
    private ImageLoader imageLoader;
    private PullToRefreshListView listView;
    private HeaderLayout header;
    private LinearLayout emptyLayout;
    private LinearLayout reloadLayout;

    /**
     * Backing list for CommentAdapter. Each map holds _id, obj_type and obj_cover, plus comment
     * and time when the item had a last_comm object.
     */
    private List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    private final Integer pageSize = 20;
    /**
     * Zero-based index of the last page requested. It is sent as "skip", and finishLoading uses it
     * to work out whether more pages remain.
     */
    private Integer page = 0;
    /**
     * Item count from the response's "num" field, or 0 when that field is absent.
     */
    Integer total = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_refresh_list);
        cacheKey = getCurrentUser().getUserId();
        // application must be set before initViews, which takes the image loader's request queue
        // from it.
        application = (BaseApplication) getApplication();
        context = this;
        cacheStore = new MyspaceCache(application);
        initViews();
        resetParams();
        // Any cached list is parsed and shown before the network refresh below. This must come
        // after initViews, because parsing sets the adapter on listView.
        loadFromCache();
        startRefresh();
    }

    private void initViews() {
        header = (HeaderLayout) findViewById(R.id.common_refresh_list_header);
        header.showRightText("我的评论", "");
        header.setVisibility(View.VISIBLE);
        header.leftLayout.setOnClickListener(this);
        imageLoader = ImageLoader.create(application.getRequestQueue());

        listView = (PullToRefreshListView) findViewById(R.id.common_refresh_list);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.lt_no_data);
        ((TextView) findViewById(R.id.tv_no_data)).setText("你还没收到评论哦");

        reloadLayout = (LinearLayout) findViewById(R.id.lt_empty_reload);
        reloadLayout.setOnClickListener(this);
    }

    /**
     * Starts over from the first page: with pageSize 20 the map becomes limit=20, skip=0. Clearing
     * first drops any other key an earlier request left behind.
     */
    void resetParams() {
        params.clear();
        page = 0;
        params.put("limit", pageSize);
        params.put("skip", page);
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        // Both header ids go back, and the reload area starts a fresh first-page refresh.
        switch (view.getId()) {
            case R.id.lt_header_left:
            case R.id.ib_header_left:
                super.onBackPressed();
                break;
            case R.id.lt_empty_reload:
                startRefresh();
                break;
        }
    }

    /**
     * Stops any running refresh and disables pull-up until a response shows that more pages exist.
     * It then shows the refreshing indicator and sends the first-page request.
     */
    private CommsActivity startRefresh() {
        listView.onRefreshComplete();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // This pull-to-refresh calls no listener on setRefreshing, so onPullDownToRefresh sends the
        // first-page request.
        listView.setRefreshing(true);
        onPullDownToRefresh(listView);
        return this;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down always restarts from page 0, and its result replaces the whole list.
        resetParams();
        requestComments(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Moves to the next page index, for example from 0 to 1 so that skip=1. finishLoading
        // moves it back if parsing that page fails.
        page = page + 1;
        params.put("skip", page);
        requestComments(true);
    }

    /**
     * Returns true only when the cache holds a non-empty string for cacheKey. That string is
     * parsed as a refresh, so it replaces comments and installs a new adapter. A string that is
     * not valid JSON is only logged.
     */
    private boolean loadFromCache() {
        boolean isLoadFromCache = false;
        String cacheJson = cacheStore.readTertiaryEntry(cacheKey);
        if (cacheJson == null || "".equals(cacheJson)) {
            Log.d("CommsActivity", "----我的评论尝试命中缓存失败，网络请求数据");
            isLoadFromCache = false;
        } else {
            Log.d("CommsActivity", "----:缓存命中:串长度=" + cacheJson.length());
            parseCachedComments(cacheJson, false);
            isLoadFromCache = true;
        }
        return isLoadFromCache;
    }

    private void requestComments(final boolean isLoadMore) {
        // The callback gets this activity and the isLoadMore flag, and the request is queued under
        // the "my" tag.
        JsonMapRequest request = UserApi.requestWithParams(params, new CommsAddCallback(this, isLoadMore));
        application.addRequest(request, "my");
    }

    private void parseCachedComments(String responseJson, final boolean isLoadMore) {
        JSONObject responseObj;
        try {
            responseObj = NBSJSONObjectInstrumentation.init(responseJson);
            parseComments(responseObj, isLoadMore);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one response object: "list" supplies the rows and "num" the total. Null entries in
     * the array are skipped. A JSONException, such as a first "pics" element that is not an
     * object, abandons the whole page, leaves comments unchanged and passes the error text to
     * finishLoading.
     */
    void parseComments(JSONObject responseObj, final boolean isLoadMore) {
        try {
            JSONArray resultList = responseObj.optJSONArray("list");
            total = responseObj.optInt("num", 0);

            Map<String, Object> map;
            List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
            if (resultList != null && resultList.length() > 0) {
                JSONObject object;
                int objType;
                String cover;
                for (int i = 0; i < resultList.length(); i++) {
                    object = resultList.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    objType = object.optInt("obj_type");

                    map = new HashMap<String, Object>();
                    map.put("_id", object.optString("_id"));
                    map.put("obj_type", objType);
                    //封面图片处理
                    JSONArray picsArray = object.optJSONArray("pics");
                    cover = "";
                    if (picsArray != null && picsArray.length() > 0) {
                        // Type 0 takes the first URL from remdUrls with its flag set, and type 1
                        // the first from companyUrls. Any other type, or an item with no pics,
                        // keeps an empty cover.
                        switch (objType) {
                            case 0:
                                cover = ImageUrls.remdUrls(picsArray.getJSONObject(0), true)[0];
                                break;
                            case 1://约伴
                                cover = ImageUrls.companyUrls(picsArray.getJSONObject(0))[0];
                                break;
                        }
                    }
                    map.put("obj_cover", cover);
                    JSONObject lastComm = object.optJSONObject("last_comm");//最后一条评论
                    // Items without last_comm get no comment or time keys.
                    if (lastComm != null) {
                        map.put("comment", lastComm.optString("comment"));
                        map.put("time", lastComm.optString("time"));
                    }
                    temp.add(map);
                }
            }
            if (isLoadMore) {//加载更多
                // Appending installs the adapter when no earlier refresh or cache parse has done so.
                comments.addAll(temp);
                if (adapter == null) {
                    adapter = new CommentAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {//刷新处理
                // A refresh replaces all rows and always installs a fresh adapter.
                comments.clear();
                comments.addAll(temp);
                adapter = new CommentAdapter();
                listView.setAdapter(adapter);
            }
            // hasMore is passed as null so that finishLoading derives it from total and page.
            finishLoading(null, isLoadMore, null);
        } catch (JSONException e) {
            e.printStackTrace();
            finishLoading("亲,网络不给力~", isLoadMore, null);
        }
    }

    /**
     * Ends a load: stops the refresh indicator, shows the list or the empty layout depending on
     * comments, and toasts errorDesc when given. A null hasMore is derived from total. With total
     * 45 and page 1, 45 > (1+1)*20 = 40, so pull-up stays on; at page 2, 45 > 60 fails and only
     * pull-down remains. A total of 0 keeps pull-up on.
     */
    private void finishLoading(String errorDesc, boolean isLoadMore, Boolean hasMore) {
        listView.onRefreshComplete();
        if (comments.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        //错误处理
        if (errorDesc != null) {
            if (isLoadMore) {
                // A failed append undoes the page step from onPullUpToRefresh, so the next pull-up
                // asks for the same page again. page never drops below 0.
                page = page - ((page > 0) ? 1 : 0);
                ToastUtil.showToast(getContext(), errorDesc);
            } else {
                ToastUtil.showToast(getContext(), errorDesc);
            }
        }
        if (hasMore == null) {
            if (total > 0) {
                hasMore = total > ((page + 1) * pageSize) ? true : false;
            } else {
                hasMore = true;
            }
        }
        if (hasMore) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//不能上拉加载更多
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions run one higher than indices into comments because of the refresh header
        // row at the top of the list. The cast holds because parseComments stores HashMap
        // instances.
        HashMap<String, Object> entity = (HashMap<String, Object>) comments.get(position - 1);
        int objType = ValueUtil.toInteger(entity.get("obj_type"));
        Intent intent = null;
        // Only types 0 and 1 open a detail screen; a row of any other type ignores the click.
        if (objType == 0) {
            intent = new Intent(this, RemdDetailActivity.class);
        } else if (objType == 1) {//约伴
            intent = new Intent(this, CompanyDetailActivity.class);
        }
        if (intent != null) {
            // The detail screen gets the item id, plus flags telling it not to show the keyboard
            // and that it was opened from this list.
            Bundle extras = new Bundle();
            extras.putSerializable("objId", ValueUtil.toTrimmedString(entity.get("_id")));
            extras.putBoolean("isShowKeyboard", false);
            extras.putBoolean("isMyComm", true);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /* 评论适配器 */
    protected class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Renders one row from comments: the comment in quotes, its time string parsed and
            // shown in friendly form, and the cover loaded with img_default as the fallback. Row
            // views are inflated once and then reused through the ViewHolder stored in the tag.
            Map<String, Object> entity = comments.get(position);
            Log.d("CommsActivity", "getView entity=" + entity);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_comms_item, null);
                holder = new ViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.my_comm_obj_cover);
                holder.commentView = (EmoteTextView) convertView.findViewById(R.id.tv_my_comment);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_my_comm_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.commentView.setText("\"" + ValueUtil.toTrimmedString(entity.get("comment")) + "\"");
            Date date = DateUtil.toDate((Object) ValueUtil.toTrimmedString(entity.get("time")));
            holder.timeView.setText(DateUtil.formatFriendly(date, "4"));

            AppLog.debug("CommsActivity", "obj_cover==" + ValueUtil.toTrimmedString(entity.get("obj_cover")));
            imageLoader.display(ValueUtil.toTrimmedString(entity.get("obj_cover")), holder.coverView, 0, R.drawable.img_default);
            return convertView;
        }

        class ViewHolder {
            ImageView coverView;
            EmoteTextView commentView;
            TextView timeView;
        }
    }
}
