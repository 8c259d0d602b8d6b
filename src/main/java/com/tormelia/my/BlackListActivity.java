/*
 * Lists blacklisted users read from UserDao. onCreate builds the image loader and DAO, then
 * initViews loads the users synchronously and shows either the list with its adapter or the
 * no-data layout. Rows are drawn by the inner BlackListAdapter from the shared users list.
 * unblockUser removes a row locally and then sends the cancel request, so the list and adapter
 * must stay in step.
 */
package com.tormelia.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.api.UserApi;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.discover.nearuser.SpaceNewActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.dao.UserDao;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListActivity extends SwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	protected Context context;
	protected BaseApplication application;
	BlackListAdapter adapter;
	private HeaderLayout header;
	private ListView listView;
	private ImageLoader imageLoader;
	UserDao blackListStore;
	private LinearLayout noDataLayout;
	private LinearLayout emptyReloadLayout;
	
	@SuppressWarnings("unused")
	private final String tag = "BlackListActivity";
	/**
	 * Rows as key maps (user_id, user_name, avatar, sex, voice); loadUsers replaces this
	 * reference, and the adapter reads the field on every call, so it always sees the current
	 * list.
	 */
	List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
	private Integer pageSize = 50;
	private Integer offset = 0;

	/**
	 * 启动页面的API入口
	 * @param context
	 *            打开BlaacListActivity的上下文
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, BlackListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		application = (BaseApplication) getApplication();
		context = this;
		imageLoader = ImageLoader.create(application.getRequestQueue());
		blackListStore = new UserDao(null);
		initViews();
	}

	private void initViews() {
		header = (HeaderLayout) findViewById(R.id.common_list_header);
		header.showRightText("黑名单", "");
		header.leftLayout.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.common_list);
		noDataLayout = (LinearLayout) findViewById(R.id.lt_no_data);
		emptyReloadLayout = (LinearLayout) findViewById(R.id.lt_empty_reload);
		emptyReloadLayout.setOnClickListener(this);

		loadUsers();
		// The adapter and item listener are only set when users exist, so adapter stays null on an
		// empty blacklist.
		if (users.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
			adapter = new BlackListAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		} else {
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadUsers() {
		users = blackListStore.listBlacklisted();
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast requires each row map to be a HashMap.
		SpaceNewActivity.start(this.context, (HashMap<String, Object>)users.get(position));
	}

	// 移出黑名单
	void unblockUser(int position) {
		// 取得id
		String userId = ValueUtil.toTrimmedString(users.get(position).get(
				"user_id"));
		// A missing or blank user_id leaves the row in place and sends nothing.
		if (TextUtils.isEmpty(userId))
			return;
		// The row is removed and redrawn before the request is sent, so the list updates without
		// waiting for the reply.
		users.remove(position);
		adapter.notifyDataSetChanged();
		JsonMapRequest req = UserApi.requestCancelBlack(userId, new BlackListCallback(this, userId));
		// Queued on the application's request queue under the tag black.
		application.addRequest(req, "black");
	}

	class BlackListAdapter extends BaseAdapter {
		final BlackListActivity activity = BlackListActivity.this;
		
		public BlackListAdapter()
		{
		}
				
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; code that needs row data reads users
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_black_list_item, null);
				vh = new ViewHolder();
				vh.avatar = (CircleImageView) convertView.findViewById(R.id.black_avatar);
				vh.userName = (TextView) convertView.findViewById(R.id.black_user_name);
				vh.voice = (TextView) convertView.findViewById(R.id.black_voice);
				vh.cancelButton = (TextView) convertView.findViewById(R.id.tv_cancel_black);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// avatar is cast to String, so the stored value must be a String or null.
			String avatar = (String) users.get(position).get("avatar");
			String sex=ValueUtil.toTrimmedString(users.get(position).get("sex"));
			imageLoader.displayAvatar(avatar, vh.avatar, 100,sex);
			vh.userName.setText(users.get(position).get("user_name").toString());
			vh.voice.setText(ValueUtil.toTrimmedString(users.get(position).get("voice")));
			// A fresh listener is bound on every draw, so a recycled row carries its current
			// position rather than the one it was first inflated for.
			vh.cancelButton.setOnClickListener(new BlackListItemClickListener(this, position));
			return convertView;
		}

		/**
		 * Cached on the row view through setTag, so findViewById runs only when a row is first
		 * inflated.
		 */
		class ViewHolder {
			CircleImageView avatar;
			TextView userName;
			TextView voice;
			TextView cancelButton;
		}
	}
}
