/*
 * Shows the current user's received comments from a local CommentDao in a pull-to-refresh list,
 * twenty rows per page, and loads later pages when the list is pulled from its end. CommAdapter
 * renders the shared comments list, so every change to that list must be followed by
 * notifyDataSetChanged. A long press records the row in selectedIndex and opens a delete menu, and
 * the header's right button opens a clear-all sheet. Both menus live in the single popupWindow
 * field: each show method replaces it before showAtLocation is called, and dismissPopup releases
 * it. Tapping a row opens the detail screen for the commented item.
 */
package com.tormelia.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.company.CompanyDetailActivity;
import com.tormelia.nearby.remd.RemdDetailActivity;
import com.tormelia.storage.dao.CommentDao;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 评论管理界面
 *
 */
public class CommActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private final static String TAG = "CommActivity";
	private HeaderLayout header;
	Context context;

	private ImageLoader imageLoader;

	PullToRefreshListView refreshList;// 列表
	CommAdapter adapter;

	/**
	 * initViews replaces this list with the DAO's first page. The adapter reads this field on
	 * every call, so it shows the list's current contents.
	 */
	public List<Map<String, Object>> comments = new ArrayList<>();// 评论实体
	private CommentDao commentStore;// 评论存储DAO
	private String userId;
	private int pageSize = 20;// 一页的数据量
	/**
	 * Zero-based page counter passed to the DAO with pageSize. initViews loads page 0 and each
	 * pull-up increments it first, so the second pull asks for page 2.
	 */
	private int page = 0;// 页数

	private PopupWindow popupWindow;// 弹出菜单
	/**
	 * Index into comments of the long-pressed row. It starts at 0 and is set to position minus one
	 * on each long press.
	 */
	private int selectedIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.common_refresh_list);
		userId = getApp().getCurrentUserId();// 当前登录用户ID
		initViews();
	}

	/** 初始化界面 */
	private void initViews() {
		// Must run after userId is set in onCreate, because the CommentDao is built from it and
		// queried for page 0 before the adapter is attached.
		header = (HeaderLayout) findViewById(R.id.common_refresh_list_header);
		header.showRightText("收到的评论", "清空");
		header.setVisibility(View.VISIBLE);
		header.backButton.setOnClickListener(this);
		header.rightButton.setOnClickListener(this);
		header.rightText.setOnClickListener(this);

		refreshList = (PullToRefreshListView) findViewById(R.id.common_refresh_list);

		// 初始化数据
		commentStore = new CommentDao(userId);
		comments = commentStore.getComments(pageSize, page);// 查询第一页数据
		adapter = new CommAdapter();
		refreshList.setAdapter(adapter);

		refreshList.setOnItemClickListener(this);
		refreshList.getRefreshableView().setOnItemLongClickListener(this);

		// 设置刷新模式
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Only PULL_FROM_END is enabled, so onPullDownToRefresh stays empty and loading happens
		// only in onPullUpToRefresh.
		refreshList.setOnRefreshListener(this);

		imageLoader = ImageLoader.create(((BaseApplication) getApplication()).getRequestQueue());
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		// Deletes the long-pressed comment. The DAO receives the commenter id, text, object type
		// and object id, then the same row is removed from the in-memory list and the popup
		// closes.
		case R.id.menu_delete:
			if (selectedIndex >= 0) {
				// 删除选中的评论
				Map<String, Object> entity = comments.get(selectedIndex);
				String commentId = ValueUtil.asString(entity.get("user_id"));// 评论人id
				String comment = ValueUtil.asString(entity.get("comment"));
				String objType = ValueUtil.asString(entity.get("obj_type"));// 主题类别
				String objId = ValueUtil.asString(entity.get("obj_id"));// 主题id
				//存储删除操作
				commentStore.deleteComment(commentId, comment, objType, objId);
				
				// 屏幕显示删除
				comments.remove(selectedIndex);
				adapter.notifyDataSetChanged();
				dismissPopup();
			}
			break;
		case R.id.lt_header_right:
		case R.id.tv_header_right:
			// showClearPopup must run first, because it creates the popupWindow that the next line
			// shows anchored to popup_layout at the bottom centre.
			showClearPopup();
			popupWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.msg_clear_all:
			// Clears the stored comments and then the in-memory list, so the emptied adapter
			// matches the store.
			commentStore.clearComments();
			dismissPopup();
			comments.clear();
			adapter.notifyDataSetChanged();
			break;
		case R.id.msg_clear_cancel:
			dismissPopup();
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * Advances page before querying, so the DAO is asked for the following page. The result goes
	 * to AppendCommentsTask, posted with a 500 ms delay on a Handler bound to the calling thread.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 读评论数据
		page++;// 当前页数
		List<Map<String, Object>> commentsNew = commentStore.getComments(pageSize, page);

		// 延时500ms后处理新数据
		Handler handler = new Handler();
		handler.postDelayed(new AppendCommentsTask(this, commentsNew), 500);

	}

	/** 评论适配器 */
	protected class CommAdapter extends BaseAdapter {
		final CommActivity activity = CommActivity.this;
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
			// The row id is just the position, so ids shift after a row is deleted.
			return position;
		}

		/**
		 * Reuses convertView and its ViewHolder tag when one is given, and otherwise inflates
		 * message_comm_item. All six views and the avatar listener are rewritten on each call, so
		 * a recycled row keeps nothing from its previous comment.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> entity = comments.get(position);
			AppLog.debug(TAG, "getView entity=" + entity);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_comm_item, null);
				viewHolder = new ViewHolder();
				viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.msg_comm_avatar);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.msg_comm_user_name);
				viewHolder.time = (TextView) convertView.findViewById(R.id.msg_comm_tv_time);
				viewHolder.distance = (TextView) convertView.findViewById(R.id.msg_comm_tv_distance);
				viewHolder.content = (TextView) convertView.findViewById(R.id.msg_comm_comment);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.msg_comm_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String sex = ValueUtil.asString(entity.get("sex"));// 性别
			// 头像
			viewHolder.avatar.setTag(ValueUtil.asString(entity.get("avatar")));
			imageLoader.displayAvatar(ValueUtil.asString(entity.get("avatar")), viewHolder.avatar, 100, sex);

			// A new listener is made on every bind, so an avatar tap opens this row's entity and
			// not the one the view last showed.
			viewHolder.avatar.setOnClickListener(new OpenSpaceClickListener(this, entity));

			viewHolder.userName.setText(ValueUtil.asString(entity.get("user_name")));// 昵称

			// Missing or null comment text falls back to an empty string, which also clears text
			// left over from a recycled row.
			if (entity.containsKey("comment") && entity.get("comment") != null) {
				viewHolder.content.setText(ValueUtil.asString(entity.get("comment")));
			} else {
				viewHolder.content.setText("");
			}// 内容

			// 时间
			Date date = DateUtil.toDate(ValueUtil.asLong(entity.get("time")));
			String dateStr = DateUtil.formatFriendly(date, "4");
			viewHolder.time.setText(dateStr);

			// 距离
			viewHolder.distance.setText(ValueUtil.asString(entity.get("distance")) + "km");
			AppLog.debug(TAG, "img==" + ValueUtil.asString(entity.get("img")));
			viewHolder.image.setTag(ValueUtil.asString(entity.get("img")));
			imageLoader.display(ValueUtil.asString(entity.get("img")), viewHolder.image, 0, R.drawable.img_default);

			return convertView;
		}

		class ViewHolder {
			CircleImageView avatar;// 头像
			TextView userName;// 昵称
			TextView time;// 时间
			TextView distance;// 距离
			TextView content;// 评论内容
			ImageView image;// 主题图片
		}
	}

	/**
	 * Builds, but does not show, a full-screen clear-all sheet whose two buttons route back to
	 * onClick. The caller must show popupWindow afterwards.
	 */
	public void showClearPopup() {
		View inflate = getLayoutInflater().inflate(R.layout.message_clear_popup, null, false);
		popupWindow = new PopupWindow(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_bottomPush);
		popupWindow.setFocusable(true);
		inflate.setOnTouchListener(new CommentTouchListener(this));
		((TextView) inflate.findViewById(R.id.msg_clear_all)).setOnClickListener(this);
		((TextView) inflate.findViewById(R.id.msg_clear_cancel)).setOnClickListener(this);
	}

	/**
	 * Reads the row at position minus one, so a click at position 3 opens comments.get(2). An
	 * obj_type of 0 opens RemdDetailActivity, 1 opens CompanyDetailActivity, and any other value
	 * does nothing. Both screens receive obj_id as objId and isShowKeyboard set to false.
	 */
	@Override
	public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int position, long arg3) {
		int objType = ValueUtil.asInt(comments.get(position - 1).get("obj_type"));
		String objId = ValueUtil.asString(comments.get(position - 1).get("obj_id"));
		AppLog.debug(TAG, "onItemClick objType= " + objType + ",objId=" + objId);
		if (objType == 0) {//服务
			Intent intentInfo = new Intent(this, RemdDetailActivity.class);
			Bundle bundleInfo = new Bundle();
			bundleInfo.putSerializable("objId", objId);
			bundleInfo.putBoolean("isShowKeyboard", false);
			intentInfo.putExtras(bundleInfo);
			startActivity(intentInfo);
		} else if (objType == 1) {//公司
			Intent intentInfo = new Intent(this, CompanyDetailActivity.class);
			Bundle bundleInfo = new Bundle();
			bundleInfo.putSerializable("objId", objId);
			bundleInfo.putBoolean("isShowKeyboard", false);
			intentInfo.putExtras(bundleInfo);
			startActivity(intentInfo);
		}
	}

	/**
	 * Stores the row index with the same minus-one offset as onItemClick, builds the delete menu
	 * and shows it centred. Returning true consumes the long press, so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		AppLog.info(TAG, "----onItemLongClick");
		selectedIndex = position - 1;
		showMenuPopup();
		popupWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);
		return true;
	}

	/** 显示删除菜单弹窗 */
	public void showMenuPopup() {
		// Inflated with the activity context. The menu_delete entry is made visible and wired to
		// onClick, which deletes the row held in selectedIndex.
		View inflate = LayoutInflater.from(context).inflate(R.layout.common_menu_popup, null);
		popupWindow = new PopupWindow(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);// 设置出入动画
		popupWindow.setFocusable(true);

		inflate.setOnTouchListener(new CommentTouchListener(this));

		LinearLayout deleteMenu = (LinearLayout) inflate.findViewById(R.id.menu_delete);
		deleteMenu.setVisibility(View.VISIBLE);
		deleteMenu.setOnClickListener(this);
	}

	/**
	 * Closes and drops the current popup only when it is showing. A popup that was built but never
	 * shown stays referenced until the next show method replaces it.
	 */
	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
