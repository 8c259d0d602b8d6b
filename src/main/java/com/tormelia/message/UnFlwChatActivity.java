package com.tormelia.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.common.ActionReceiver;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.dao.ChatDao;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未关注的私聊
 */
public class UnFlwChatActivity extends SwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final String TAG = "UnFlwChatActivity";
	Context context;
	private HeaderLayout header;

	ImageLoader messageStorage;

	ActionReceiver receiver;

	private String myUserId; // 登陆用户的ID
	private ChatDao contactStorage;
	public List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();

	PullToRefreshListView listView;
	private ContactAdapter adapter;

	private int selectedPosition; // 上下文菜单选中的联系人

	PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refresh_list);
		context = this;

		// Despite its name, this loader is used only to draw contact avatars in the adapter.
		messageStorage = ImageLoader.create(BaseApplication.getInstance()
				.getRequestQueue());
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		receiver = new MessageReceiver(this);
		receiver.register();
		initViews();
	}

	private void initViews() {
		header = (HeaderLayout) findViewById(R.id.common_refresh_list_header);
		header.showRightText("未关注私聊", "");
		header.setVisibility(View.VISIBLE);
		header.leftLayout.setOnClickListener(this);
		myUserId = BaseApplication.getCurrentUser().getUserId();
		// The DAO is built from the current user's id, so the id must be read first.
		contactStorage = new ChatDao(myUserId);
		// Contacts load before the adapter exists; onResume loads them again and notifies only
		// once the adapter is set.
		loadContacts();
		listView = (PullToRefreshListView) findViewById(R.id.common_refresh_list);
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		ListView lv = listView.getRefreshableView();
		lv.setOnItemLongClickListener(this);
	}

	/** 显示联系人 **/
	@SuppressWarnings("static-access")
	private void loadContacts() {
		Log.d(TAG, "----开始查询数据库加载消息");
		// The list object is refilled in place because the adapter reads this same instance. A
		// null or empty query result leaves it empty.
		contacts.clear();
		List<Map<String, Object>> tmp = contactStorage.getContacts(false);
		if (tmp != null && tmp.size() > 0) {
			contacts.addAll(tmp);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadContacts();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 查看联系人 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "item click position=" + position);
		ValueUtil.toInteger(contacts.get(position - 1).get("message_class")).intValue();
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// The list reports a header row first, so contacts are indexed at position - 1. Zeroing
		// unread updates the shared map and the row at once.
		contacts.get(position - 1).put("unread", 0);
		adapter.notifyDataSetChanged();
		intent.putExtra("user_id",
				ValueUtil.toTrimmedString(contacts.get(position - 1).get(
						"user_id")));
		intent.putExtra(
				"user_name",
				ValueUtil.toTrimmedString(contacts.get(position - 1).get(
						"user_name")));
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// Long-pressing the header gives -1, which the delete handler treats as no selection.
		selectedPosition = pos - 1;
		// showPopup builds a new window each time and must run before showAtLocation uses it.
		showPopup();
		popupWindow.showAtLocation((View) findViewById(R.id.popup_layout),
				Gravity.CENTER, 0, 0);
		return true;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			super.onBackPressed();
			break;
		case R.id.menu_delete:
			if (selectedPosition < 0) {
				dismissPopup();
				return;
			}
			Map<String, Object> contact = contacts.get(selectedPosition);
			// The entry is removed from storage first, then from the list. Entries without user_id
			// are left untouched.
			if (contact != null && contact.containsKey("user_id")) {
				contactStorage.deleteByUserId((String) contact.get("user_id"));
				contacts.remove(selectedPosition);
				adapter.notifyDataSetChanged();
			}
			dismissPopup();
			break;
		}
	}

	/** 上下文菜单选中操作项 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Log.v(TAG, "context item seleted ID=" + menuInfo.id);
		Map<String, Object> contact = contacts.get(menuInfo.position);
		switch (item.getItemId()) {
		case 0: // 删除聊天
			contactStorage.deleteByUserId((String) contact.get("user_id"));
			contacts.remove(menuInfo.position);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			receiver.unregister();
		}
	}

	// -------- Inner definitions --------

	/** Receives chat message broadcasts while the list is shown. */
	@SuppressLint("UseSparseArrays")
	public class MessageReceiver extends ActionReceiver {

		public MessageReceiver(Context context) {
			super(context, "com.tormelia.message");
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The broadcast carries the message as JSON text under the "message" extra.
			String msgstr = intent.getStringExtra("message");
			JSONObject msg;
			try {
				msg = NBSJSONObjectInstrumentation.init(msgstr);
				
				Log.i(TAG, "----聊天对话窗口：消息处理: " + msg);
				// A missing message_class reads as 0 and matches no case; only class 5 is handled.
				Integer msgClass = msg.optInt("message_class");
				if(TextUtils.isEmpty(myUserId)) return;
				switch (msgClass) {
				case 5:
					boolean hasRefreshed = false;
					int unreadMessages = 0;
					for (Iterator<Map<String, Object>> itt = contacts.iterator(); itt
							.hasNext();) {
						Map<String, Object> ctt = itt.next();
						// Every contact map must hold message_class as an Integer, or this cast
						// throws.
						int msgclass = (Integer) ctt.get("message_class");
						if (msgclass != 5)
							continue;
						if (!msg.optString("sender").equals(ctt.get("user_id")))
							continue;
						// A missing unread count starts from 0, so the first message sets 1; an
						// existing 2 becomes 3.
						if (ctt.containsKey("unread")) {
							unreadMessages = ((Integer) ctt.get("unread"))
									.intValue();
						}
						unreadMessages++;

						ctt.put("unread", unreadMessages);
						ctt.put("content", msg.optString("content"));
						ctt.put("ct_type", msg.optInt("ct_type"));
						adapter.notifyDataSetChanged();
						hasRefreshed = true;
						// Only the first matching sender is updated.
						break;
					}
					if (!hasRefreshed) {
						Map<String, Object> messageMap = new HashMap<String, Object>();
						messageMap.put("message_class", msgClass);
						messageMap.put("unread", 1);
						messageMap.put("user_id", msg.optString("sender"));
						messageMap.put("content", msg.optString("content"));
						messageMap.put("ct_type", msg.optInt("ct_type"));
						messageMap.put("time", msg.optString("time"));
						JSONObject sendUserMsg = msg
								.optJSONObject("send_user");
						// A new sender is added at the top with unread 1, but only when send_user
						// is present. Otherwise nothing is added.
						if (sendUserMsg != null) {
							messageMap.put("user_name", sendUserMsg.optString("user_name"));
							messageMap.put("avatar", ImageUrls.albumUrlFromPtKey(sendUserMsg));
							contacts.add(0, messageMap);
							Log.d(TAG, "消息监听到 刷新");
						}
					}
					adapter.notifyDataSetChanged();

					break;
				}
			} catch (JSONException e) {
				Log.i(TAG, "----聊天窗口: 接收的消息反序列化出错", e);
			}

		}

	}

	protected class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever an entry is inserted at the top.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactViewHolder holder = null;
			Map<String, Object> entity = contacts.get(position);
			Log.d(TAG, "getView entity=" + entity);
			Integer msgClass = (Integer) ValueUtil.toInteger(entity
					.get("message_class"));
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.message_contact_item, null);
				holder = new ContactViewHolder();
				holder.avatar = (CircleImageView) convertView
						.findViewById(R.id.msg_contact_avatar);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.msg_contact_user_name);
				holder.genderLayout = (LinearLayout) convertView
						.findViewById(R.id.msg_contact_layout_gender);
				holder.genderIcon = (ImageView) convertView
						.findViewById(R.id.msg_contact_iv_gender);
				holder.ageText = (TextView) convertView
						.findViewById(R.id.msg_contact_tv_age);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.msg_contact_time);
				holder.unreadText = (TextView) convertView
						.findViewById(R.id.tv_contact_unread);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.msg_contact_content);
				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}
			// Only class 5 fills the row. Other classes log and return the recycled view as it
			// was.
			switch (msgClass.intValue()) {
			case 5:
				String gender = ValueUtil.toTrimmedString(entity.get("sex"));
				String avatar = ValueUtil
						.toTrimmedString(entity.get("avatar"));
				messageStorage.displayAvatar(avatar, holder.avatar, 100,
						gender);

				holder.nameText.setText(ValueUtil.toTrimmedString(entity
						.get("user_name")));

				// Type 1 text is cut with an ellipsis to fit 300dp. Types 2 to 4 show
				// placeholders, and any other type leaves the previous text.
				switch (ValueUtil.toInteger(entity.get("ct_type"))) {
				case 1:
					String trimmedMsg = TextUtils.ellipsize(
							ValueUtil.toTrimmedString(entity.get("content")),
							holder.contentText.getPaint(), DensityUtils.dip2px(context, 300.0F),
							TextUtils.TruncateAt.END).toString();
					holder.contentText.setText(trimmedMsg + " ");
					break;
				case 2:
					holder.contentText.setText("[图片]");
					break;
				case 3:
					holder.contentText.setText("[位置]");
					break;
				case 4:
					holder.contentText.setText("[语音]");
					break;
				}
				long contentTime = ValueUtil.toLong(entity.get("time"));
				// A time of 0 or less leaves the time text unset.
				if (contentTime > 0) {
					Date contentDate = DateUtil.toDate(contentTime);
					holder.timeText.setText(DateUtil.formatFriendly(
							contentDate, "4"));
				}
				int unreadCount = ValueUtil.toInteger(entity.get("unread"));
				// A count of 0 hides the badge.
				if (unreadCount == 0) {
					holder.unreadText.setVisibility(View.GONE);
				} else {
					holder.unreadText.setVisibility(View.VISIBLE);
					holder.unreadText.setText(ValueUtil
							.toTrimmedString(unreadCount));
				}
				break;
			default:
				Log.d(TAG, "未关注私聊，错误类型");
				break;
			}
			return convertView;
		}

		class ContactViewHolder {
			CircleImageView avatar;
			TextView nameText;
			LinearLayout genderLayout;
			ImageView genderIcon;
			TextView ageText;
			TextView timeText;
			TextView unreadText;
			TextView contentText;
		}
	}

	public void showPopup() {
		View popupView = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_menu_popup, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
		popupWindow.setFocusable(true);
		UnFlwChatDismissTouchListener dismissTL = new UnFlwChatDismissTouchListener(
				this);
		// Touching the popup's background dismisses it through this listener.
		popupView.setOnTouchListener(dismissTL);
		LinearLayout deleteLayout = (LinearLayout) popupView
				.findViewById(R.id.menu_delete);
		deleteLayout.setVisibility(View.VISIBLE);
		deleteLayout.setOnClickListener(this);
	}

	public void dismissPopup() {
		// The reference is cleared only while a window is showing, so a repeated call does
		// nothing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

}
