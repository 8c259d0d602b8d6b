/*
 * Builds the message-centre list from the local stores. refresh rebuilds the shared rows list in a
 * fixed order: three notice rows (classes 1 to 3: new fans, comments, likes) with unread counts,
 * then followed chat contacts, then one summary row for unfollowed chats when the store returns
 * one. The adapter renders rows by position. Tapping a row opens a screen chosen by its
 * message_class, and long-pressing a class 4 row offers to delete that chat. refresh runs on
 * resume, on each message broadcast and after a delete, and it tells a MainActivity parent to
 * update.
 */
package com.tormelia.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.common.ActionReceiver;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.discover.circle.CircleActivity;
import com.tormelia.discover.nearuser.AboutRemdActivity;
import com.tormelia.discover.nearuser.FellowListActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.main.MainActivity;
import com.tormelia.storage.dao.ChatDao;
import com.tormelia.storage.dao.CommentDao;
import com.tormelia.storage.dao.FansDao;
import com.tormelia.storage.dao.LoveDao;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心 (the message tab): new fans, comments, likes, the followed users' chats and the unfollowed chats,
 * each with its unread count, from the local stores.
 */
public class MessageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Row order matches list positions, which the click, long-click and delete handlers use as
	 * indexes.
	 */
	final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	PopupWindow moreWindow, menuWindow;
	MessageAdapter adapter;
	ActionReceiver receiver;
	/**
	 * Position of the long-pressed row, read when delete is tapped.
	 */
	private int selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		HeaderLayout header = (HeaderLayout) findViewById(R.id.msg_header);
		header.setTitleMessage("消息");
		header.backButton.setVisibility(View.GONE);
		header.rightLayout.setOnClickListener(this);
		header.rightButton.setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.msg_list);
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		receiver = new ActionReceiver(this, "com.tormelia.message") {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				refresh();
			}
		};
		receiver.register();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/** 重新读取本地消息与未读数 */
	public void refresh() {
		String userId = BaseApplication.getCurrentUser().getUserId();
		rows.clear();
		// The three notice rows always sit at positions 0 to 2.
		rows.add(notice(1, "新粉丝", new FansDao(userId).getUnreadCount()));
		rows.add(notice(2, "评论", new CommentDao(userId).getUnreadCount()));
		rows.add(notice(3, "喜欢", ValueUtil.toInteger(new LoveDao(userId).getUnreadInfo().get("unread"))));
		ChatDao chatDao = new ChatDao(userId);
		for (Map<String, Object> contact : chatDao.getContacts(true)) {
			// Adds the same imgUrl and age keys that LoveMeFmt.withSpaceKeys adds.
			contact.put("imgUrl", contact.get("avatar"));
			contact.put("age", String.valueOf(DateUtil.getAge(ValueUtil.toTrimmedString(contact.get("birthdate")))));
			rows.add(contact);
		}
		// No summary row is added when the store returns null.
		Map<String, Object> others = chatDao.getUnreadSummary();
		if (others != null) {
			others.put("user_name", "未关注私聊");
			rows.add(others);
		}
		if (adapter != null) adapter.notifyDataSetChanged();
		// Only runs when this activity is hosted inside MainActivity.
		if (getParent() instanceof MainActivity) ((MainActivity) getParent()).updateMessages();
	}

	private static Map<String, Object> notice(int messageClass, String name, int unread) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("message_class", messageClass);
		map.put("user_name", name);
		map.put("unread", unread);
		return map;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> row = rows.get(position);
		Intent intent;
		// Class 1 marks fans as read, then opens the fan list. Classes 2 and 3 open the comment
		// and like screens. Class 4 opens the chat with only user_id and user_name, so
		// ChatActivity rebuilds the user map from its store. Any other value opens the
		// unfollowed-chat list.
		switch (ValueUtil.toInteger(row.get("message_class"))) {
		case 1:
			new FansDao(null).markRead();
			intent = new Intent(this, FellowListActivity.class).putExtra("type", 5).putExtra("title", "新粉丝")
					.putExtra("user_id", BaseApplication.getCurrentUser().getUserId());
			break;
		case 2:
			intent = new Intent(this, CommActivity.class);
			break;
		case 3:
			intent = new Intent(this, LoveActivity.class);
			break;
		case 4:
			intent = new Intent(this, ChatActivity.class).putExtra("user_id", ValueUtil.toTrimmedString(row.get("user_id")))
					.putExtra("user_name", ValueUtil.toTrimmedString(row.get("user_name")));
			break;
		default:
			intent = new Intent(this, UnFlwChatActivity.class);
			break;
		}
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only chat contacts get the delete menu. Returning false for other rows leaves the long
		// press unhandled.
		if (ValueUtil.toInteger(rows.get(position).get("message_class")) != 4) return false;
		selected = position;
		View menu = LayoutInflater.from(this).inflate(R.layout.common_menu_popup, null);
		menu.findViewById(R.id.menu_delete).setVisibility(View.VISIBLE);
		menu.findViewById(R.id.menu_delete).setOnClickListener(this);
		menu.setOnTouchListener(new MessagePopupDismissListener(this));
		menuWindow = new PopupWindow(menu, -1, -1, true);
		menuWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lt_header_right:
		case R.id.ib_header_right:
			View more = LayoutInflater.from(this).inflate(R.layout.message_more_popup, null);
			more.findViewById(R.id.msg_more_find).setOnClickListener(this);
			more.findViewById(R.id.msg_more_scan).setOnClickListener(this);
			more.findViewById(R.id.msg_more_circle).setOnClickListener(this);
			more.findViewById(R.id.msg_more_near).setOnClickListener(this);
			more.setOnTouchListener(new MessageDismissTouchListener(this));
			moreWindow = new PopupWindow(more, -1, -1, true);
			moreWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.TOP, 0, 0);
			break;
		case R.id.msg_more_find:
			moreWindow.dismiss();
			startActivity(new Intent(this, FindUserActivity.class));
			break;
		case R.id.msg_more_scan:
			moreWindow.dismiss();
			startActivity(new Intent(this, CaptureActivity.class));
			break;
		case R.id.msg_more_circle:
			moreWindow.dismiss();
			startActivity(new Intent(this, CircleActivity.class));
			break;
		case R.id.msg_more_near:
			moreWindow.dismiss();
			startActivity(new Intent(this, AboutRemdActivity.class).putExtra("type", 5).putExtra("title", "附近的人"));
			break;
		case R.id.menu_delete:
			// Deletes every stored chat message for the selected row's user id. refresh then
			// rebuilds the rows, which also updates the unread counts.
			new ChatDao(null).deleteByUserId(ValueUtil.toTrimmedString(rows.get(selected).get("user_id")));
			menuWindow.dismiss();
			refresh();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		receiver.unregister();
		super.onDestroy();
	}

	class MessageAdapter extends BaseAdapter {
		final Context activity = MessageActivity.this;
		final ImageLoader imageLoader = ImageLoader.create(BaseApplication.getInstance().getRequestQueue());

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old state, so each branch below sets every view it touches.
			// Notice rows clear the avatar listener a contact row may have left behind.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.message_item, parent, false);
			}
			Map<String, Object> row = rows.get(position);
			int messageClass = ValueUtil.toInteger(row.get("message_class"));
			ImageView avatar = (ImageView) convertView.findViewById(R.id.msg_item_avatar);
			TextView content = (TextView) convertView.findViewById(R.id.msg_item_content);
			TextView unread = (TextView) convertView.findViewById(R.id.msg_item_unread);
			((TextView) convertView.findViewById(R.id.msg_item_name)).setText(ValueUtil.toTrimmedString(row.get("user_name")));
			if (messageClass == 4) {
				imageLoader.displayAvatar(ValueUtil.toTrimmedString(row.get("avatar")), avatar, 80, ValueUtil.toTrimmedString(row.get("sex")));
				avatar.setOnClickListener(new MessageItemClickListener(this, row));
				int ctType = ValueUtil.toInteger(row.get("ct_type"));
				// ct_type 2 shows "[图片]", 3 shows "[位置]", and any other type shows the text
				// content.
				content.setText(ctType == 2 ? "[图片]" : ctType == 3 ? "[位置]" : ValueUtil.toTrimmedString(row.get("content")));
			} else {
				avatar.setImageResource(R.drawable.ic_msg_notice);
				avatar.setOnClickListener(null);
				avatar.setClickable(false);
				content.setText("");
			}
			int count = ValueUtil.toInteger(row.get("unread"));
			unread.setText(String.valueOf(count));
			// The badge is hidden when the count is 0 or less.
			unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
