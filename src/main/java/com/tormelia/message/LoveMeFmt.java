/*
 * Shows the likes of my shares from the local LoveDao, 20 rows a page. The first page loads in
 * onCreateView. Each pull from the end advances page, reads that page at once, and hands the rows
 * to AppendLoveMessagesTask after a 500 ms delay. withSpaceKeys is static and shared with
 * FellowLoveFmt to add the imgUrl and age keys.
 */
package com.tormelia.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.BaseFragment;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.dao.LoveDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 喜欢-我的: the likes of my shares, from the local store, paged by pulling up.
 */
public class LoveMeFmt extends BaseFragment {
	private static final int PAGE_SIZE = 20;
	PullToRefreshListView refreshList;
	Context context;
	List<Map<String, Object>> messageList = new ArrayList<Map<String, Object>>();
	LoveMessageAdapter adapter;
	int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.message_love_list, container, false);
		refreshList = (PullToRefreshListView) view.findViewById(R.id.msg_love_list);
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new LoveMessageAdapter(context, messageList);
		refreshList.setAdapter(adapter);
		refreshList.getRefreshableView().setOnTouchListener(new LoveRefreshTouchListener(this));
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> v) {
				page++;
				// load(page) runs now, before the delay; only the hand-over to the task waits 500
				// ms. page advances whether or not rows come back.
				new Handler().postDelayed(new AppendLoveMessagesTask(LoveMeFmt.this, load(page)), 500);
			}
		});
		messageList.clear();
		page = 0;
		messageList.addAll(load(0));
		adapter.notifyDataSetChanged();
		return view;
	}

	/** rows as LoveMessageAdapter and LoveItemClickListener read them */
	static List<Map<String, Object>> withSpaceKeys(List<Map<String, Object>> rows) {
		// Changes each row in place and returns the same list. age is derived from the birthdate
		// text through DateUtil.getAge.
		for (Map<String, Object> row : rows) {
			row.put("imgUrl", row.get("avatar"));
			row.put("age", String.valueOf(DateUtil.getAge(ValueUtil.toTrimmedString(row.get("birthdate")))));
		}
		return rows;
	}

	private List<Map<String, Object>> load(int p) {
		// Opens a LoveDao for the currently signed-in user on every call.
		return withSpaceKeys(new LoveDao(BaseApplication.getInstance().getCurrentUserId()).listLoves(PAGE_SIZE, p));
	}

	void handleTouch() {
		// 列表触摸时无需额外处理(没有弹出层)
	}

	void onLovesCleared() {
		messageList.clear();
		page = 0;
		// The adapter check covers a call made before onCreateView has created the adapter.
		if (adapter != null) adapter.notifyDataSetChanged();
	}
}
