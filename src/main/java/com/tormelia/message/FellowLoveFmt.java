package com.tormelia.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.BaseFragment;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.GeoUtils;
import com.tormelia.storage.cache.MyspaceCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喜欢-关注的: what the users I follow liked, from user/{uid}/fellowLoves.json (cached for offline).
 */
public class FellowLoveFmt extends BaseFragment {
	private static final int PAGE_SIZE = 20;
	PullToRefreshListView refreshList;
	Context context;
	MyspaceCache jsonCache;
	final List<Map<String, Object>> messageList = new ArrayList<Map<String, Object>>();
	LoveMessageAdapter adapter;
	View reloadView;
	/**
	 * Number of non-empty pages appended after the first; reset to 0 whenever the list is
	 * replaced.
	 */
	int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		jsonCache = new MyspaceCache(context);
		View view = inflater.inflate(R.layout.message_love_list, container, false);
		reloadView = view.findViewById(R.id.lt_empty_reload);
		reloadView.setOnClickListener(new RefreshClickListener(this));
		refreshList = (PullToRefreshListView) view.findViewById(R.id.msg_love_list);
		refreshList.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new LoveMessageAdapter(context, messageList);
		refreshList.setAdapter(adapter);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				request(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				request(true);
			}
		});
		// Cached text for the current user is parsed as a replace, before the network request
		// below goes out.
		String cached = jsonCache.readQuaternaryEntry(user.getUserId());
		if (!TextUtils.isEmpty(cached)) parseLoveList(cached, false, false);
		request(false);
		return view;
	}

	void request(boolean append) {
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("limit", PAGE_SIZE);
		// skip carries a page index, not a row count. After one appended page it is 2 for the next
		// pull-up; a pull-down always sends 0.
		json.put("skip", append ? page + 1 : 0);
		JsonMapRequest request = new JsonMapRequest(ApiUrls.userFellowLovesUrl(user.getUserId()),
				ApiUrls.buildJsonParams(new JSONObject(json)),
				new FellowLoveResponseListener(this, append, user.getUserId()), new FellowLoveErrorListener(this));
		BaseApplication.getInstance().addRequest(request);
	}

	/** {"status", "list":[{"user":{...}, "obj_type", "obj_id", "obj_cover", "time", "loc":{"lat","lng"}}]} */
	void parseLoveList(String json, boolean append, boolean fromNetwork) {
		// Returns when no list view has been created yet.
		if (refreshList == null) return;
		// Completes the pull indicator before parsing, so it stops on success, on a bad status and
		// on a parse error.
		refreshList.onRefreshComplete();
		try {
			JSONObject result = new JSONObject(json);
			JSONArray list = result.optJSONArray("list");
			// A false status or a missing list keeps the rows already shown. The reload view
			// appears only when there is nothing to show.
			if (!result.optBoolean("status") || list == null) {
				reloadView.setVisibility(messageList.isEmpty() ? View.VISIBLE : View.GONE);
				return;
			}
			// Replacing clears the rows and resets page. Appending advances page only when the
			// response held entries, so an empty append can be retried with the same skip.
			if (!append) {
				messageList.clear();
				page = 0;
			} else if (list.length() > 0) {
				page++;
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				JSONObject u = item.optJSONObject("user");
				Map<String, Object> row = new HashMap<String, Object>();
				if (u != null) {
					row.put("user_id", u.optString("user_id"));
					row.put("user_name", u.optString("user_name"));
					row.put("sex", u.optString("sex"));
					row.put("birthdate", u.optString("birthdate"));
					row.put("avatar", ImageUrls.albumUrlFromPtKey(u));
				}
				row.put("time", item.optLong("time"));
				JSONObject loc = item.optJSONObject("loc");
				// Distance from the entry's loc to the current user's coordinates, stored as text;
				// an entry without loc gets "".
				row.put("distance", loc == null ? "" : String.valueOf(GeoUtils.calculateDistance(loc.optDouble("lat"),
						loc.optDouble("lng"), user.getLatitude(), user.getLongitude())));
				int objType = item.optInt("obj_type");
				row.put("obj_type", objType);
				row.put("obj_id", item.optString("obj_id"));
				ImageUrls.putImg(objType, row, item.optString("obj_cover"));
				rows.add(row);
			}
			// Adds the imgUrl and age keys before the rows reach the adapter.
			messageList.addAll(LoveMeFmt.withSpaceKeys(rows));
			adapter.notifyDataSetChanged();
			reloadView.setVisibility(View.GONE);
		} catch (Exception e) {
			// A malformed response is handled like a false status.
			reloadView.setVisibility(messageList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
