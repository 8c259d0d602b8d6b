/*
 * Shows a pull-to-refresh list of companion posts: a city or scope list, a user's own or liked
 * posts, or a fixed list of similar posts handed in. The newInstance factories decide which kind
 * it is. onCreateView shows any cached first page and then calls refreshList, which requests page
 * 0. Each reply goes through handleListResult into dataList and then showError, which sets the
 * empty and reload views and whether pulling up loads another page. Filters and search store their
 * values and reload from page 0. A long press stores the row index in position, and the menu,
 * share, report, delete, deny and favourite actions all read that row.
 */
package com.tormelia.nearby.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormelia.R;
import com.tormelia.api.CompanyApi;
import com.tormelia.api.UserApi;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.BaseFragment;
import com.tormelia.common.request.JSONCallBack;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.request.RdApiRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.HorizontalListView;
import com.tormelia.nearby.NearByActivity;
import com.tormelia.nearby.remd.TagAdapter;
import com.tormelia.nearby.remd.TagData;
import com.tormelia.share.helper.QqShareManager;
import com.tormelia.storage.cache.CompanyCache;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约伴列表: the city / scope / user / liked lists of companion posts, paged 20 a page ("skip" = page index),
 * or a given list of similar posts (no request).
 */
public class CompanyListFmt extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener,
		TextView.OnEditorActionListener {
	/**
	 * Title sent with the QQ and Qzone shares.
	 */
	static final String TITLE = "城迹--分享约伴";
	/**
	 * Rows per page. "skip" carries the page index, not a row offset, so page 2 is sent as skip 2
	 * with limit 20.
	 */
	static final int PAGE_SIZE = 20;
	Context context;
	BaseApplication app;
	/**
	 * Index into dataList of the last long-pressed row; it is set before the menu shows and read
	 * by every menu action.
	 */
	int position;
	PopupWindow popupWindow;
	View rootView;
	CompanyListAdapter adapter;
	List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	String cityId, cityName, userId, lovedUser;
	Integer scope;
	boolean similar;
	/** The list cache and its entry: type (0 the city list, 3 a user's list) and object id. */
	CompanyCache cacheStore;
	/**
	 * Stays 0 for the city and similar instances; the user-list factory sets 3.
	 */
	int cacheKey;
	/**
	 * The user id for a user's own list, "<lovedUser>#loved" for a liked list, and null for city
	 * lists.
	 */
	String cacheTag;
	PullToRefreshListView refreshListView;
	EditText searchEditText;
	View emptyLayout, reloadLayout;
	String hot, newest, sex, search;
	/**
	 * page is the index of the last page asked for; total is the server's "num" from the last good
	 * reply.
	 */
	int page, total;
	ImageLoader imageLoader;

	public static CompanyListFmt newInstance(String cityId, String cityName, Integer scope) {
		CompanyListFmt fmt = new CompanyListFmt();
		fmt.cityId = cityId;
		fmt.cityName = cityName;
		fmt.scope = scope;
		return fmt;
	}

	public static CompanyListFmt newInstance(String userId, String lovedUser) {
		CompanyListFmt fmt = new CompanyListFmt();
		// When lovedUser is given, userId stays null, so the request asks by loved_user alone.
		fmt.userId = lovedUser == null ? userId : null;
		fmt.lovedUser = lovedUser;
		fmt.cacheKey = 3;
		fmt.cacheTag = lovedUser == null ? userId : lovedUser + "#loved";
		return fmt;
	}

	public static CompanyListFmt newSimilarInstance(ArrayList<Map<String, Object>> similar) {
		CompanyListFmt fmt = new CompanyListFmt();
		fmt.similar = true;
		// The similar rows are copied in at once; this instance never sends a list request.
		if (similar != null) fmt.dataList.addAll(similar);
		return fmt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		app = (BaseApplication) getActivity().getApplication();
		if (cityName == null && !similar) {
			// A user's lists are of no city; their scope row opens the current city's scopes.
			cityId = app.getCurrentUser().getCityId();
			cityName = app.getCityName();
		}
		imageLoader = ImageLoader.create(app.getRequestQueue());
		cacheStore = new CompanyCache(context);
		rootView = inflater.inflate(R.layout.nearby_remd_list_fmt, container, false);
		emptyLayout = rootView.findViewById(R.id.lt_no_data);
		((TextView) rootView.findViewById(R.id.tv_no_data)).setText("这里还没有约伴~");
		reloadLayout = rootView.findViewById(R.id.lt_empty_reload);
		reloadLayout.setOnClickListener(this);
		searchEditText = (EditText) rootView.findViewById(R.id.et_remd_search);
		searchEditText.setHint("搜索约伴");
		searchEditText.setOnEditorActionListener(this);
		rootView.findViewById(R.id.tv_remd_search_clear).setOnClickListener(this);
		boolean nearby = getActivity() instanceof NearByActivity;
		// The search bar shows only on a scope list outside NearByActivity; inside NearByActivity,
		// or with no scope, it is hidden.
		rootView.findViewById(R.id.lt_remd_search).setVisibility(nearby || scope == null ? View.GONE : View.VISIBLE);
		HorizontalListView tagView = (HorizontalListView) rootView.findViewById(R.id.hlv_remd_tags);
		List<Map<String, Object>> scopes = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < TagData.scopes.length; i++) {
			Map<String, Object> tag = new HashMap<String, Object>();
			tag.put("name", TagData.scopes[i]);
			// Each scope tag gets a resource-style id by index, from "tag_scope_0" upward.
			tag.put("rid", "tag_scope_" + i);
			scopes.add(tag);
		}
		tagView.setAdapter(new TagAdapter(context, scopes, true));
		tagView.setOnItemClickListener(new TagItemClickListener(this));
		// The scope row (去周边/去国内/去国外 lists, each with its writer) shows on the plain lists, not on a scope's own.
		tagView.setVisibility(scope == null && !similar ? View.VISIBLE : View.GONE);
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_remd_list);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(this);
		refreshListView.getRefreshableView().setOnItemLongClickListener(this);
		adapter = new CompanyListAdapter(context, app, dataList, true);
		adapter.setHandler(new PopupHandler(this));
		refreshListView.setAdapter(adapter);
		if (similar) {
			// Turns off pulling in both directions, since this list is fixed; with nothing passed
			// in, only the empty view shows.
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			emptyLayout.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
			return rootView;
		}
		String cached = cacheStore.readCompanyCache(cacheKey, cacheTag, null);
		// The cached first page shows only when no scope is set. It is parsed as not from the
		// network, so a bad cache is silent and sends no visit update, and the network request
		// follows at once anyway.
		if (!TextUtils.isEmpty(cached) && scope == null) handleListResult(cached, true, false);
		refreshList();
		return rootView;
	}

	/** The request body: place, page, and the list's city, scope, owner, filter and search. */
	JSONObject buildParams() {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("lat", app.getLongitude());
		p.put("lng", app.getLatitude());
		p.put("limit", PAGE_SIZE);
		p.put("skip", page);
		// A null or zero scope sends no "scope" key.
		if (scope != null && scope > 0) p.put("scope", scope);
		String[] keys = {"city_id", "city_name", "user_id", "loved_user", "hot", "newest", "sex", "keyword"};
		boolean owned = userId != null || lovedUser != null;
		// Lists with an owner drop the city fields. Empty strings are skipped like nulls, so an
		// empty filter or search is never sent.
		String[] values = {owned ? null : cityId, owned ? null : cityName, userId, lovedUser, hot, newest, sex, search};
		for (int i = 0; i < keys.length; i++) {
			if (!TextUtils.isEmpty(values[i])) p.put(keys[i], values[i]);
		}
		return new JSONObject(p);
	}

	void requestList(boolean loadMore) {
		if (similar) return;
		// A refresh resets to page 0. Load-more moves up first, and showError moves it back if
		// that page fails.
		page = loadMore ? page + 1 : 0;
		// The second listener argument is true when any scope, search or filter is set; the
		// listener gets it along with loadMore.
		JsonMapRequest req = new JsonMapRequest(ApiUrls.nearbyCompanyListUrl(), ApiUrls.buildJsonParams(buildParams()),
				new ListResponseListener(this, scope != null || search != null || sex != null || hot != null || newest != null, loadMore),
				new ListErrorListener(this, "companyList"));
		app.addRequest(req, "companyList");
	}

	public void refreshList() {
		// Before onCreateView has run there is no view, so filter and search only store their
		// values.
		if (refreshListView == null) return;
		if (similar) {
			adapter.notifyDataSetChanged();
			return;
		}
		// Ends any refresh in progress and drops back to pull-from-start, so load-more stays off
		// until a reply shows that more pages follow; the spinner then shows while page 0 loads.
		refreshListView.onRefreshComplete();
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
	void handleListResult(String json, boolean refresh, boolean fromNetwork) {
		// Cached data and network page 0 both count as a first page, so they replace the rows
		// instead of adding to them.
		boolean loadMore = fromNetwork && page > 0;
		try {
			JSONObject result = new JSONObject(json);
			// A missing "status" counts as a failure. The server's "msg" is shown only for network
			// replies.
			if (!result.optBoolean("status", false)) {
				showError(fromNetwork ? result.optString("msg", "获取不到数据") : null, loadMore, null);
				return;
			}
			total = result.optInt("num", 0);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			JSONArray list = result.optJSONArray("list");
			JSONArray ids = new JSONArray();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject row = list.optJSONObject(i);
				// Rows that are not JSON objects are skipped, so total can be more than the rows
				// actually shown.
				if (row == null) continue;
				CompanyApi.appendCompany(row, rows);
				ids.put(row.optString("_id"));
			}
			// A first page replaces the rows; a later page is appended.
			if (!loadMore) dataList.clear();
			dataList.addAll(rows);
			// The "_id"s of freshly fetched rows are posted to the visit URL; cached rows are not.
			if (fromNetwork && ids.length() > 0) updateVisit(ids);
			showError(null, loadMore, null);
		} catch (JSONException e) {
			// A reply that is not valid JSON keeps the current rows and shows a network toast only
			// for network data.
			showError(fromNetwork ? "亲,网络不给力~" : null, loadMore, null);
		}
	}

	void updateVisit(JSONArray ids) {
		JSONObject body = new JSONObject();
		try {
			body.put("ids", ids);
		} catch (JSONException e) {
			return;
		}
		app.addRequest(new JsonMapRequest(ApiUrls.nearbyCompanyUpdateVisitUrl(), ApiUrls.buildJsonParams(body),
				new VisitResponseListener(this), new VisitErrorListener(this)));
	}

	/** Shows the rows or the empty / reload state, an error (when given), and whether more pages follow. */
	void showError(String msg, boolean loadMore, Boolean hasNext) {
		if (refreshListView == null) return;
		refreshListView.onRefreshComplete();
		if (msg != null) {
			// A failed load-more steps page back, so the next pull asks for the same page again; a
			// failed first page stays at page 0.
			if (loadMore && page > 0) page--;
			ToastUtil.showToast(context, msg);
		}
		boolean empty = dataList.isEmpty();
		// An empty list with no error shows the no-data view; an empty list after an error shows
		// the tap-to-reload view instead.
		emptyLayout.setVisibility(empty && msg == null ? View.VISIBLE : View.GONE);
		reloadLayout.setVisibility(empty && msg != null ? View.VISIBLE : View.GONE);
		// More pages follow while total exceeds the rows asked for so far. With total 45: page 0
		// gives 45 > 20, so pull-up is on; page 2 gives 45 > 60, false, so it is off.
		if (hasNext == null) hasNext = total > (page + 1) * PAGE_SIZE;
		refreshListView.setMode(hasNext ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		adapter.notifyDataSetChanged();
	}

	/** A post just published (its writer's resultMap) shows at the top at once, with its author and photos, until the list reloads. */
	public void addLocalItem(HashMap<String, Object> post) {
		user.putAuthor(post);
		// The small-image list points to the same big-image list object, so the row can draw its
		// pictures before any reload.
		post.put("imgSmallList", post.get("imgBigList"));
		// The post goes on top and stays there until the next page-0 load replaces the rows.
		dataList.add(0, post);
		showError(null, false, null);
	}

	/**
	 * A null or zero scope drops the scope key from later requests; each call reloads from page 0.
	 */
	public void filter(String hot, String newest, String sex, Integer scope) {
		this.hot = hot;
		this.newest = newest;
		this.sex = sex;
		this.scope = scope;
		refreshList();
	}

	public void search(String text) {
		// An empty text clears the search instead of sending an empty keyword.
		search = TextUtils.isEmpty(text) ? null : text;
		refreshList();
	}

	public void cancelSearch() {
		search = null;
		if (searchEditText != null) searchEditText.setText("");
		refreshList();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		rootView.findViewById(R.id.tv_remd_search_clear).setVisibility(View.VISIBLE);
		// Every editor action searches with the trimmed text and shows the clear button, even when
		// the text is empty.
		search(v.getText().toString().trim());
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Positions count the list's header views, so these are subtracted; taps outside the rows,
		// such as on a header, are ignored.
		int index = pos - refreshListView.getRefreshableView().getHeaderViewsCount();
		if (index < 0 || index >= dataList.size()) return;
		Intent intent = new Intent(context, CompanyDetailActivity.class);
		// The whole row map goes to the detail screen as "data".
		intent.putExtra("data", (HashMap<String, Object>) dataList.get(index));
		intent.putExtra("isShowKeyboard", false);
		startActivity(intent);
	}

	/** The row menu: delete (own post), report and not interested (others'), favourite. */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		position = pos - refreshListView.getRefreshableView().getHeaderViewsCount();
		if (position < 0 || position >= dataList.size()) return true;
		// The post counts as the user's own when the current user id equals the row's trimmed
		// "user_id".
		boolean mine = TextUtils.equals(user.getUserId(), ValueUtil.toTrimmedString(dataList.get(position).get("user_id")));
		View menu = LayoutInflater.from(context).inflate(R.layout.common_menu_popup, null);
		popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
		popupWindow.setFocusable(true);
		menu.setOnTouchListener(new DismissTouchListener(this));
		int[] ids = {R.id.menu_delete, R.id.menu_report, R.id.menu_not_interested, R.id.menu_collect};
		// Delete shows only for the user's own post, report and not-interested only for others'
		// posts, and favourite always shows.
		boolean[] shown = {mine, !mine, !mine, true};
		for (int i = 0; i < ids.length; i++) {
			View v = menu.findViewById(ids[i]);
			v.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
			v.setOnClickListener(this);
		}
		// The menu fills the screen and is shown centred; a touch on it goes to
		// DismissTouchListener.
		popupWindow.showAtLocation((View) rootView.findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.lt_empty_reload) {
			refreshList();
		} else if (id == R.id.tv_remd_search_clear) {
			v.setVisibility(View.GONE);
			cancelSearch();
		} else {
			dismissPopup();
			if (id == R.id.menu_delete) delete();
			else if (id == R.id.menu_report) report();
			else if (id == R.id.menu_not_interested) submit();
			else if (id == R.id.menu_collect) favorite();
		}
	}

	void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
		// Cleared so that the next long press builds a fresh popup.
		popupWindow = null;
	}

	/**
	 * Reads the last long-pressed row, so it is valid only after a long press has set position.
	 */
	String currentId() {
		return ValueUtil.toTrimmedString(dataList.get(position).get("id"));
	}

	@SuppressWarnings("unchecked")
	ArrayList<String> images() {
		Object list = dataList.get(position).get("imgSmallList");
		// A missing or non-ArrayList "imgSmallList" gives an empty list, which the share methods
		// check for.
		return list instanceof ArrayList ? (ArrayList<String>) list : new ArrayList<String>();
	}

	/** WeChat friend (0) or timeline (1), with the first picture as the thumbnail. */
	void shareWeibo(int scene) {
		// With no picture, only a toast shows. Otherwise the first picture loads at 100 by 100,
		// and the callback shares it with the post id and scene.
		if (images().isEmpty()) {
			ToastUtil.showToast(context, "获取不到图片，分享失败");
			return;
		}
		imageLoader.loadWithCallback(images().get(0), 100, 100, new WeChatShareImageCallBack(this, currentId(), scene));
	}

	void shareSina() {
		if (images().isEmpty()) {
			ToastUtil.showToast(context, "获取不到图片，分享失败");
			return;
		}
		imageLoader.loadWithCallback(images().get(0), 100, 100, new ShareImageCallBack(this, currentId()));
	}

	/**
	 * Qzone gets every small picture; the QQ share below gets only the first one, or null when
	 * there is none.
	 */
	void shareQzone() {
		new QqShareManager(context).shareToQzoneWithImages(2, currentId(), TITLE,
				ValueUtil.toTrimmedString(dataList.get(position).get("desc")), images());
	}

	void shareQQ() {
		new QqShareManager(context).shareToQq(2, currentId(), TITLE,
				ValueUtil.toTrimmedString(dataList.get(position).get("desc")), images().isEmpty() ? null : images().get(0));
	}

	void report() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Type 1 marks a companion post here and in favourite.
		params.put("obj_type", 1);
		params.put("obj_id", currentId());
		app.addRequest(UserApi.requestWithHashParams(params, new ReportCallBack(this)));
	}

	void delete() {
		app.addRequest(CompanyApi.deleteCompany(currentId(), user.getUserId(), new DeleteCallBack(this)));
	}

	/** Not interested: the post is denied for this user. */
	void submit() {
		app.addRequest(Post.core(ApiUrls.nearbyCompanyAddDenyUrl(currentId()),
				ApiUrls.createCommonParams(), new SubmitCallBack(this)));
	}

	void favorite() {
		JSONObject body = new JSONObject();
		try {
			body.put("obj_id", currentId());
			body.put("obj_type", 1);
		} catch (JSONException e) {
			return;
		}
		app.addRequest(Post.core(ApiUrls.userAddCollectUrl(user.getUserId()),
				ApiUrls.buildJsonParams(body), new FavoriteCallBack(this)));
	}

	/** Posts to one of the list's action URLs through the request layer's JSON callback form. */
	static final class Post extends RdApiRequest {
		/**
		 * Builds an action request through RdApiRequest.requestCore from a URL, parameters and a
		 * JSON callback.
		 */
		static JsonMapRequest core(String url, Map<String, ?> params, JSONCallBack<JSONObject> callBack) {
			return requestCore(url, params, callBack);
		}
	}
}
