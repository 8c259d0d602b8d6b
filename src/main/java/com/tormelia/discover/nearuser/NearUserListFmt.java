/*
 * Pull-to-refresh list of nearby users. onCreateView shows the cached JSON first through
 * onListLoaded, then requests a fresh first page when there is no cache or the cache is stale.
 * requestList posts a page request, and its response and error listeners call back into
 * onListLoaded and onListFailed. onListLoaded turns the JSON into row maps held in the list the
 * adapter shares. onListFailed serves as the end of every load: it stops the refresh spinner,
 * shows or hides the empty view, steps the page back after a failed load-more and switches pull-up
 * on or off depending on whether pages remain.
 */
package com.tormelia.discover.nearuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.BaseFragment;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.storage.cache.NearUserCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近的人列表: users near the device, nearest first, with distance and last login; cached first page.
 */
public class NearUserListFmt extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	NearUserCache listCache;
	private PullToRefreshListView listView;
	private View emptyLayout;
	private NearUserAdapter adapter;
	/**
	 * The adapter holds this same list, so after changing it notifyDataSetChanged must be called.
	 */
	private final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
	/**
	 * Reused for every request; each call to requestList writes all four keys again.
	 */
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * pageIndex is the zero-based page last requested. totalCount is the server's num, and 0 while
	 * unknown.
	 */
	private int pageIndex = 0, totalCount = 0;
	private final int pageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nearusers_list, container, false);
		listCache = new NearUserCache(getActivity());
		emptyLayout = view.findViewById(R.id.lt_no_data);
		view.findViewById(R.id.lt_empty_reload).setOnClickListener(this);
		listView = (PullToRefreshListView) view.findViewById(R.id.near_user_list);
		adapter = new NearUserAdapter(getActivity(), users);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		String cached = listCache.readNearUsers();
		// The cache is shown with append false, so it fills the list from empty.
		if (cached != null) onListLoaded(cached, false);
		// With a fresh cache no request is made until the user pulls or taps reload.
		if (cached == null || listCache.isStale()) requestList(false);
		return view;
	}

	private void requestList(boolean append) {
		BaseApplication app = BaseApplication.getInstance();
		// A full refresh always starts again from page 0.
		if (!append) pageIndex = 0;
		params.put("lat", app.getLongitude());
		params.put("lng", app.getLatitude());
		params.put("limit", pageSize);
		// skip carries the page number, not a row count: the third page sends 2.
		params.put("skip", pageIndex);
		String url = ApiUrls.nearUserUrl();
		app.addRequest(new JsonMapRequest(url, ApiUrls.buildJsonParams(new JSONObject(params)),
				new NearUserListResponse(this, url, append), new NearUserErrorResponse(this, append)), "nearuser");
	}

	/** A page of near users; append adds it after the rows shown, else it replaces them. */
	void onListLoaded(String json, boolean append) {
		try {
			JSONObject resp = new JSONObject(json);
			// A false or missing status shows the server's msg, or a default text, and leaves the
			// rows as they were.
			if (!resp.optBoolean("status")) {
				onListFailed(resp.optString("msg", "获取不到数据"), append, null);
				return;
			}
			totalCount = resp.optInt("num", 0);
			JSONArray list = resp.optJSONArray("list");
			// Rows are cleared only after the status check, so a failed refresh keeps the old list
			// visible.
			if (!append) users.clear();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject u = list.getJSONObject(i);
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("user_id", u.optString("user_id"));
				row.put("user_name", u.optString("user_name"));
				row.put("sex", u.optString("sex"));
				// The server's age is used when present; otherwise the age is worked out from
				// birthdate by DateUtil.getAge.
				row.put("age", u.has("age") ? u.optString("age") : String.valueOf(DateUtil.getAge(u.optString("birthdate"))));
				row.put("imageUrl", ImageUrls.albumUrlFromPtKey(u));
				row.put("log_time", u.optString("log_time"));
				// A missing distance defaults to 0 and shows as 0.0km; 1.5 shows as 1.5km.
				row.put("distance", u.optDouble("distance", 0) + "km");
				row.put("voice", u.optString("voice"));
				users.add(row);
			}
			adapter.notifyDataSetChanged();
			// Success ends here with a null message: no toast, no page rollback, and pull-up
			// decided from totalCount.
			onListFailed(null, append, null);
		} catch (Exception e) {
			// Any parse error ends like a failure. Rows added before the error stay in users, but
			// the adapter is not notified of them.
			onListFailed("获取不到数据", append, null);
		}
	}

	/** Ends the refresh, shows the empty state and the message (null: none), keeps load-more while pages remain. */
	void onListFailed(String msg, boolean append, Boolean hasNext) {
		// Does nothing until onCreateView has created the list.
		if (listView == null) return;
		listView.onRefreshComplete();
		emptyLayout.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
		if (msg != null) {
			// A failed load-more undoes the increment from onPullUpToRefresh, so the next pull
			// asks for the same page; the check keeps the index from dropping below 0.
			if (append && pageIndex > 0) pageIndex--;
			ToastUtil.showToast(getActivity(), msg);
		}
		// With totalCount 45 and pageSize 20, pages 0 and 1 keep pull-up, since 45 > 20 and 45 >
		// 40. Page 2 turns it off, since 45 < 60. A totalCount of 0 keeps pull-up on.
		if (hasNext == null) hasNext = totalCount == 0 || totalCount > (pageIndex + 1) * pageSize;
		listView.setMode(hasNext ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestList(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Increased before the request; onListFailed steps it back if the load fails.
		pageIndex++;
		requestList(true);
	}

	@Override
	public void onClick(View v) {
		// Only the empty view's reload button is wired here, and it reloads from the first page.
		requestList(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the pull-to-refresh header, so data rows sit one position later. The cast
		// holds because onListLoaded builds every row as a HashMap.
		if (position < 1) return;
		SpaceNewActivity.open(getActivity(), (HashMap<String, Object>) users.get(position - 1));
	}
}
