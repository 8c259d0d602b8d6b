/*
 * Loads, shows and acts on a paged list of posts in a pull-to-refresh list. A factory chooses
 * which list it is. onCreateView first shows any cached page, then either queues a post handed
 * over by setSendMap or requests page 0. requestList builds the body from the fragment's fields
 * and sends it with a ListResponseListener, and applyResponse parses a reply or a cached page into
 * items before loadData sets the empty, reload and paging state. A long click stores position and
 * opens a menu, and the menu actions and the share methods then act on that row. Posts being
 * published wait in the listener queue and are sent one at a time by sendNext.
 */
package com.tormelia.nearby.remd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormelia.R;
import com.tormelia.api.RecommendRequest;
import com.tormelia.api.UserApi;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.BaseFragment;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.HorizontalListView;
import com.tormelia.nearby.NearByActivity;
import com.tormelia.share.helper.QqShareManager;
import com.tormelia.storage.cache.RemdCache;
import com.tormelia.storage.draft.DraftDao;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享列表: the nearby / city / tag / user / liked / place lists of posts, paged 20 a page ("skip" = page index).
 */
public class RemdListFmt extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * The title every QQ share from shareQQ and shareOther carries.
	 */
	static final String TITLE = "我分享了城迹里的一条有趣的内容，速度围观！";
	/**
	 * Rows per page, sent as "limit", which loadData also uses to decide whether another page
	 * exists.
	 */
	static final int PAGE_SIZE = 20;
	Context context, appContext;
	BaseApplication app;
	/**
	 * Row index of the last long-clicked item, with the list headers already subtracted, which the
	 * menu and share methods all read.
	 */
	int position;
	PopupWindow popupWindow;
	View rootView;
	RemdListAdapter adapter;
	/**
	 * The rows the adapter shows. dataList is the same list object, and addLocalItem and
	 * updateLocalItem insert at index 0.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> dataList = items;
	String cityId, cityName, tag, userId, lovedUser, viewId;
	List<Map<String, Object>> tags;
	EditText searchEditText;
	View searchClear;
	/** The list cache and the arguments of its entry: cache type, object id, remd id, group key. */
	RemdCache cache;
	int city;
	String type, keyword, sortOrder, cacheKey;
	/** The posts waiting to be sent; null when nothing is being published here. */
	LinkedList<HashMap<String, Object>> listener;
	HashMap<String, Object> sendMap;
	public int listType;
	public PullToRefreshListView refreshListView;
	View emptyLayout, reloadLayout;
	boolean online;
	String hot, newest, sex, search, filterTitle;
	/**
	 * page is the index of the last requested page, and total is the "num" count from the last
	 * good reply.
	 */
	int page, total;
	ImageLoader imageLoader;

	public static RemdListFmt newInstance(String cityId, String cityName, String tag) {
		RemdListFmt fmt = new RemdListFmt();
		fmt.cityId = cityId;
		fmt.cityName = cityName;
		fmt.tag = tag;
		// listType 1 is the city list with no tag and 0 is a tag list. It is sent as "list_type".
		fmt.listType = tag == null ? 1 : 0;
		return fmt;
	}

	public static RemdListFmt newInstance(String userId, String lovedUser) {
		RemdListFmt fmt = new RemdListFmt();
		// For a liked list only lovedUser is sent and the cache type gets the "#loved" suffix, so
		// "abc" becomes "abc#loved". Otherwise userId is sent and is itself the cache type.
		fmt.userId = lovedUser == null ? userId : null;
		fmt.lovedUser = lovedUser;
		fmt.city = 2;
		fmt.type = lovedUser == null ? userId : lovedUser + "#loved";
		return fmt;
	}

	public static RemdListFmt newInstanceForView(String viewId) {
		RemdListFmt fmt = new RemdListFmt();
		fmt.viewId = viewId;
		// Cache type 4 with the place id as its object id selects this list's cache entry.
		fmt.city = 4;
		fmt.type = viewId;
		return fmt;
	}

	public void setSendMap(HashMap<String, Object> map) {
		// Read only in onCreateView, so the map takes effect only when set before the view is
		// created.
		sendMap = map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		appContext = context.getApplicationContext();
		app = (BaseApplication) getActivity().getApplication();
		imageLoader = ImageLoader.create(app.getRequestQueue());
		cache = new RemdCache(context);
		cacheKey = user.getUserId();
		rootView = inflater.inflate(R.layout.nearby_remd_list_fmt, container, false);
		emptyLayout = rootView.findViewById(R.id.lt_no_data);
		((TextView) rootView.findViewById(R.id.tv_no_data)).setText("这里还没有分享~");
		reloadLayout = rootView.findViewById(R.id.lt_empty_reload);
		reloadLayout.setOnClickListener(this);
		searchEditText = (EditText) rootView.findViewById(R.id.et_remd_search);
		searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchClear = rootView.findViewById(R.id.tv_remd_search_clear);
		searchClear.setOnClickListener(this);
		boolean nearby = getActivity() instanceof NearByActivity;
		// The search box shows only outside NearByActivity and only on a tag list.
		rootView.findViewById(R.id.lt_remd_search).setVisibility(nearby || tag == null ? View.GONE : View.VISIBLE);
		HorizontalListView tagView = (HorizontalListView) rootView.findViewById(R.id.hlv_remd_tags);
		tags = TagData.shuffledTags();
		tagView.setAdapter(new TagAdapter(context, tags, true));
		tagView.setOnItemClickListener(new TagItemClickListener(this));
		tagView.setVisibility(nearby ? View.VISIBLE : View.GONE);
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_remd_list);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setOnScrollListener(this);
		refreshListView.getRefreshableView().setOnItemLongClickListener(this);
		// The last argument is true only for the tagless city list inside NearByActivity.
		adapter = new RemdListAdapter(context, app, items, null, nearby && listType == 1);
		adapter.setHandler(new ShareHandler(this));
		refreshListView.setAdapter(adapter);
		// A tag list other than "附近" on cache type 0 never reads the cache. Any other list shows
		// its cached page first with fromWeb false, so no visits are reported for it.
		String cached = city == 0 && tag != null && !"附近".equals(tag) ? null : cache.readRemd(city, type, keyword, sortOrder);
		if (!TextUtils.isEmpty(cached)) applyResponse(this, cached, false, false);
		// A post handed over by setSendMap starts the queue. sendMap is cleared so the post is
		// queued once, and ReloadRunnable gets the post later on the main thread, with no
		// refreshList call here.
		if (sendMap != null) {
			listener = new LinkedList<HashMap<String, Object>>();
			listener.add(sendMap);
			sendMap = null;
			new android.os.Handler().post(new ReloadRunnable(this, listener.peek()));
		} else {
			refreshList();
		}
		return rootView;
	}

	/** The request body: place, page, and the list's city, tag, owner, filter, order and search. */
	JSONObject buildParams() {
		HashMap<String, Object> p = new HashMap<String, Object>();
		// lat takes getLongitude and lng takes getLatitude, the same pairing as
		// RemdBaseActivity.send. For example, page 2 is sent as skip 2 with limit 20.
		p.put("lat", app.getLongitude());
		p.put("lng", app.getLatitude());
		p.put("limit", PAGE_SIZE);
		p.put("skip", page);
		p.put("list_type", listType);
		p.put("online", online);
		String[] keys = {"city_id", "city_name", "tag", "user_id", "loved_user", "view_id", "hot", "newest", "sex", "keyword"};
		String[] values = {cityId, cityName, tag, userId, lovedUser, viewId, hot, newest, sex, search};
		// Null or empty values are left out of the body, so a filter set back to null drops its
		// key.
		for (int i = 0; i < keys.length; i++) {
			if (!TextUtils.isEmpty(values[i])) p.put(keys[i], values[i]);
		}
		return new JSONObject(p);
	}

	void requestList(boolean loadMore) {
		// A new load resets page to 0 and load more asks for the next page. loadData steps page
		// back if that request fails with an error message.
		page = loadMore ? page + 1 : 0;
		String url = ApiUrls.nearbyRemdListUrl();
		JsonMapRequest req = new JsonMapRequest(url, ApiUrls.buildJsonParams(buildParams()),
				new ListResponseListener(this, url, loadMore, false), new ListErrorListener(this));
		app.addRequest(req, "remdList");
	}

	public void refreshList() {
		// Does nothing until onCreateView has set the list view, so sort, search and reload only
		// store their values before then.
		if (refreshListView == null) return;
		refreshListView.onRefreshComplete();
		// Pull-up stays off until loadData finds that more pages exist.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The library's setRefreshing only shows the header; the request goes out here.
		refreshListView.setRefreshing(true);
		requestList(false);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
		requestList(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
		requestList(true);
	}

	/** Parses a list reply (or the cached first page) into the rows; a bad reply keeps the rows. */
	static void applyResponse(RemdListFmt fmt, String json, boolean loadMore, boolean fromWeb) {
		try {
			JSONObject result = new JSONObject(json);
			// A reply with no "status" counts as success. A false status shows "msg" only for a
			// web reply, and a cached failure shows no toast.
			if (!result.optBoolean("status", true)) {
				loadData(fmt, fromWeb ? result.optString("msg", "获取不到数据") : null, loadMore, null);
				return;
			}
			fmt.total = result.optInt("num", 0);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			JSONArray list = result.optJSONArray("list");
			JSONArray ids = new JSONArray();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject row = list.optJSONObject(i);
				// Entries that are not objects are skipped. Each object is parsed into rows by
				// RecommendRequest.addParsedUser and its "_id" is collected.
				if (row == null) continue;
				RecommendRequest.addParsedUser(row, rows);
				ids.put(row.optString("_id"));
			}
			// Only a first page replaces the rows. A later page appends, so the rows stay in page
			// order.
			if (!loadMore) fmt.items.clear();
			fmt.items.addAll(rows);
			// Visits are reported only for rows fetched from the web, never for the cached page.
			if (fromWeb && ids.length() > 0) fmt.updateVisit(ids);
			loadData(fmt, null, loadMore, null);
		} catch (JSONException e) {
			// Malformed JSON keeps the current rows. The toast blames the network for a web reply
			// and reports no data for a cached one.
			loadData(fmt, fromWeb ? "亲,网络不给力~" : "获取不到数据", loadMore, null);
		}
	}

	void updateVisit(JSONArray ids) {
		JSONObject body = new JSONObject();
		try {
			body.put("ids", ids);
		} catch (JSONException e) {
			return;
		}
		app.addRequest(new JsonMapRequest(ApiUrls.nearbyRemdUpdateVisitUrl(), ApiUrls.buildJsonParams(body),
				new VisitResponseListener(this), new VisitErrorListener(this)));
	}

	/** Shows the rows or the empty / reload state, an error, and whether more pages follow. */
	static void loadData(RemdListFmt fmt, String errorMsg, boolean append, Boolean hasNext) {
		// The reply can arrive after the view is gone, and then nothing is updated.
		if (fmt.refreshListView == null) return;
		fmt.refreshListView.onRefreshComplete();
		if (errorMsg != null) {
			// A failed load more moves page back, so the next pull-up asks for the same page
			// again.
			if (append && fmt.page > 0) fmt.page--;
			ToastUtil.showToast(fmt.context, errorMsg);
		}
		boolean empty = fmt.items.isEmpty();
		// With no rows, the empty view shows if the load succeeded and the reload button shows if
		// it failed. With rows, both are hidden.
		fmt.emptyLayout.setVisibility(empty && errorMsg == null ? View.VISIBLE : View.GONE);
		fmt.reloadLayout.setVisibility(empty && errorMsg != null ? View.VISIBLE : View.GONE);
		if (hasNext == null) {
			// More pages follow when the total exceeds the rows fetched so far. With total 45 at
			// page 1, 45 > 40 allows pull-up; at page 2, 45 > 60 is false and pull-up turns off.
			hasNext = fmt.total > (fmt.page + 1) * PAGE_SIZE;
		}
		fmt.refreshListView.setMode(hasNext ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		reloadList(fmt, false);
	}

	static void reloadList(RemdListFmt fmt, boolean scrollTop) {
		fmt.adapter.notifyDataSetChanged();
		// the empty view, unless a failed load offers its reload
		fmt.emptyLayout.setVisibility(fmt.items.isEmpty() && fmt.reloadLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
		if (scrollTop) fmt.refreshListView.getRefreshableView().setSelection(0);
	}

	public void filter(String hot, String newest, String sex, String tag) {
		this.hot = hot;
		this.newest = newest;
		this.sex = sex;
		this.tag = tag;
		// The first set filter names the title, in the order hot, newest, then sex "0" or "1".
		// With hot and newest null and sex "1", the title is "女".
		filterTitle = hot != null ? "热门" : newest != null ? "最新发表" : "0".equals(sex) ? "男" : "1".equals(sex) ? "女" : null;
		// A new adapter carries the title over the same rows list, and refreshList then reloads
		// from page 0.
		adapter = new RemdListAdapter(context, app, items, filterTitle, getActivity() instanceof NearByActivity && listType == 1);
		adapter.setHandler(new ShareHandler(this));
		refreshListView.setAdapter(adapter);
		refreshList();
	}

	public void sort(String hot, String newest) {
		this.hot = hot;
		this.newest = newest;
		// Unlike filter, this keeps the current adapter and its title.
		refreshList();
	}

	public void search(String text) {
		search = text;
		refreshList();
	}

	public void cancelSearch() {
		search = null;
		if (searchEditText != null) searchEditText.setText("");
		refreshList();
	}

	public void setOnline(boolean online) {
		// Stored only, and sent as "online" with the next request.
		this.online = online;
	}

	public void reload() {
		refreshList();
	}

	public void setCity(String id, String name) {
		// TextUtils.equals treats two nulls as equal, so setting the same city again does not
		// reload.
		boolean changed = !TextUtils.equals(name, cityName) || !TextUtils.equals(id, cityId);
		cityId = id;
		cityName = name;
		if (changed) refreshList();
	}

	/** When the list stops, the rows shown load the pictures RemdListAdapter left in their views' tags. */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs only when scrolling stops. Each visible row's two picture views load the address
		// kept in their tag, skipping hidden views and tags that are not Strings.
		if (scrollState != SCROLL_STATE_IDLE) return;
		for (int i = 0; i < view.getChildCount(); i++) {
			Object holder = view.getChildAt(i).getTag();
			if (!(holder instanceof RemdListAdapter.ViewHolder)) continue;
			for (ImageView pic : new ImageView[] {((RemdListAdapter.ViewHolder) holder).picImage, ((RemdListAdapter.ViewHolder) holder).picPlain}) {
				if (pic.isShown() && pic.getTag() instanceof String) imageLoader.display((String) pic.getTag(), pic, 0, R.drawable.img_default);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Positions include the list's header views, so those are subtracted first, and a row
		// without an "id" opens nothing.
		int index = pos - refreshListView.getRefreshableView().getHeaderViewsCount();
		if (index < 0 || index >= items.size() || !items.get(index).containsKey("id")) return;
		Intent intent = new Intent(context, RemdDetailActivity.class);
		// The row map itself goes into the intent, and the cast throws if a row is not a HashMap.
		intent.putExtra("data", (HashMap<String, Object>) items.get(index));
		intent.putExtra("isShowKeyboard", false);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// Only a row view with no id gets the menu. Any other long click is consumed and shows
		// nothing.
		if (view.getId() != View.NO_ID) return true;
		position = pos - refreshListView.getRefreshableView().getHeaderViewsCount();
		if (position < 0 || position >= items.size()) return true;
		// Which menu entries show depends on whether the row's user_id matches the current user.
		boolean mine = TextUtils.equals(user.getUserId(), ValueUtil.toTrimmedString(items.get(position).get("user_id")));
		View menu = LayoutInflater.from(context).inflate(R.layout.common_menu_popup, null);
		popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
		popupWindow.setFocusable(true);
		menu.setOnTouchListener(new DismissPopupTouchListener(this));
		int[] ids = {R.id.menu_delete, R.id.menu_report, R.id.menu_not_interested, R.id.menu_collect, R.id.menu_copy};
		// Delete shows only for one's own post, and report and not interested only for another's,
		// while collect and copy show for all.
		boolean[] shown = {mine, !mine, !mine, true, true};
		for (int i = 0; i < ids.length; i++) {
			View v = menu.findViewById(ids[i]);
			v.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
			v.setOnClickListener(this);
		}
		popupWindow.showAtLocation((View) rootView.findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lt_empty_reload) {
			refreshList();
			return;
		}
		if (v.getId() == R.id.tv_remd_search_clear) {
			searchClear.setVisibility(View.GONE);
			cancelSearch();
			return;
		}
		// Any other click comes from the long-click menu. The popup closes and the action uses the
		// row stored in position.
		closeSharePopup();
		String id = ValueUtil.toTrimmedString(items.get(position).get("id"));
		JsonMapRequest req = null;
		switch (v.getId()) {
		case R.id.menu_delete:
			req = RecommendRequest.postUserRequest(id, user.getUserId(), new DeleteRemdCallBack(this, id));
			break;
		case R.id.menu_report:
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("obj_type", 0);
			params.put("obj_id", id);
			req = UserApi.requestWithHashParams(params, new ReportCallBack(this));
			break;
		case R.id.menu_collect:
			req = RecommendRequest.postObjectAction(id, 0, new CollectCallBack(this));
			break;
		case R.id.menu_not_interested:
			req = RecommendRequest.getListRequest(id, 0, new SubmitCallBack(this));
			break;
		case R.id.menu_copy:
			// Copy needs no request, so req stays null and nothing is sent.
			KeyboardUtils.copyToClipboard(ValueUtil.toTrimmedString(items.get(position).get("desc")), context);
			break;
		}
		if (req != null) app.addRequest(req);
	}

	void closeSharePopup() {
		if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
		popupWindow = null;
	}

	@SuppressWarnings("unchecked")
	ArrayList<String> images() {
		// Returns the row's own list when it is an ArrayList, so changes to it change the row. Any
		// other value gives a new empty list.
		Object list = items.get(position).get("imgSmallList");
		return list instanceof ArrayList ? (ArrayList<String>) list : new ArrayList<String>();
	}

	String currentId() {
		return ValueUtil.toTrimmedString(items.get(position).get("id"));
	}

	/** WeChat friend (0) or timeline (1), with the first picture as the thumbnail. */
	static void shareByType(RemdListFmt fmt, int scene) {
		// Without a picture there is no thumbnail and nothing is shared. Otherwise the first
		// picture is loaded at 100 by 100 and ShareImageCallBack goes on with the post id and
		// scene.
		if (fmt.images().isEmpty()) {
			ToastUtil.showToast(fmt.context, "获取不到图片，分享失败");
			return;
		}
		fmt.imageLoader.loadWithCallback(fmt.images().get(0), 100, 100, new ShareImageCallBack(fmt, fmt.currentId(), scene));
	}

	void shareWeibo() {
		if (images().isEmpty()) {
			ToastUtil.showToast(context, "获取不到图片，分享失败");
			return;
		}
		// Same steps as shareByType, but with the two-argument ShareImageCallBack that takes no
		// scene.
		imageLoader.loadWithCallback(images().get(0), 100, 100, new ShareImageCallBack(this, currentId()));
	}

	void shareQQ() {
		// The Qzone share sends every picture of the row, with its "desc" as the text.
		new QqShareManager(context).shareToQzoneWithImages(1, currentId(), TITLE,
				ValueUtil.toTrimmedString(items.get(position).get("desc")), images());
	}

	void shareOther() {
		// The plain QQ share carries at most one picture: the first, or null when there is none.
		new QqShareManager(context).shareToQq(1, currentId(), TITLE,
				ValueUtil.toTrimmedString(items.get(position).get("desc")), images().isEmpty() ? null : images().get(0));
	}

	/** A post being published shows at the top at once (a copy: SendRemdCallBack drops the id-less head), then is sent. */
	void addLocalItem(HashMap<String, Object> params) {
		// Inserts a copy and scrolls to the top, then sends the queue head, which this first call
		// does not drop.
		items.add(0, new HashMap<String, Object>(params));
		reloadList(this, true);
		sendNext(this, true);
	}

	static void updateLocalItem(RemdListFmt fmt, HashMap<String, Object> params) {
		// Unlike addLocalItem, this inserts the map itself rather than a copy.
		fmt.items.add(0, params);
		reloadList(fmt, true);
	}

	/** Sends the head of the queue (first call) or drops it and sends the next. */
	static void sendNext(RemdListFmt fmt, boolean first) {
		if (fmt.listener == null) return;
		// A later call first drops the post just handled. Sending stops when the queue is empty or
		// was never made.
		if (!first) fmt.listener.poll();
		HashMap<String, Object> params = fmt.listener.peek();
		if (params == null) return;
		Object paths = params.get("images");
		JsonMapRequest req = RecommendRequest.postCreate(params, new SendRemdCallBack(fmt, params,
				paths instanceof ArrayList ? (ArrayList) paths : new ArrayList()));
		fmt.app.addRequest(req);
	}

	/** Keeps a post as a draft, with its photos: 1 sent, 2 failed (shown in the draft box). */
	static void saveDraft(RemdListFmt fmt, HashMap<String, Object> params, int status) {
		JSONObject json = RecommendRequest.buildCreateJson(params);
		try {
			// The photo paths are added to the JSON so the draft keeps them.
			if (json != null) json.put("images", new JSONArray((List<?>) params.get("images")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, Object> draft = new HashMap<String, Object>();
		draft.put(DraftDao.FIELD_TYPE, 1);
		draft.put(DraftDao.FIELD_DRAFT_OBJECT_ID, params.get("id"));
		draft.put(DraftDao.FIELD_DESC, params.get("desc"));
		draft.put(DraftDao.FIELD_JSON, json == null ? null : json.toString());
		draft.put(DraftDao.FIELD_STATUS, status);
		// The draft_id that RemdBaseActivity.send put in the post, which is null for a post not
		// opened from a draft.
		draft.put("draft_id", params.get("draft_id"));
		// Drafts are stored under the current user's id.
		new DraftDao(fmt.user.getUserId()).saveDraft(draft);
	}
}
