/*
 * Shows and sends the conversation with one partner. onCreate works out the partner either from a
 * passed user map or from a user id plus the local user store. It then loads the newest stored
 * page into the shared messages list, which the adapter renders; pulling down adds older pages at
 * the top. Text and location messages are stored and shown first, then posted with
 * PostMessageCallback; image messages are stored with up_status 0 and handed to the upload
 * service. A message broadcast and returning to the screen both call reload, which rereads every
 * loaded page from offset 0.
 */
package com.tormelia.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormelia.R;
import com.tormelia.api.MsgRequest;
import com.tormelia.api.UserApi;
import com.tormelia.common.ActionReceiver;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.common.image.ImageTypes;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.KeyboardUtils;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.services.ImageSingleUploadService;
import com.tormelia.services.LocationAlarm;
import com.tormelia.services.SyncLocationCallback;
import com.tormelia.storage.dao.ChatDao;
import com.tormelia.storage.dao.UserDao;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私聊: the conversation with one user. Sends text, images and my location; shows what the message
 * pull (or push) stores for this partner.
 */
public class ChatActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Rows per store page. reload asks for PAGE_SIZE * (page + 1) rows, so it covers every page
	 * loaded so far.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Request code that onActivityResult matches to pick up the chosen photo.
	 */
	private static final int REQ_PHOTO = 5021;
	Context context, inputContext;
	EditText inputView;
	PullToRefreshListView refreshListView;
	Map<String, Object> userMap;
	UserDao userStore;
	ChatDao messageDao;
	ChatMessageAdapter chatAdapter;
	final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	String partnerId;
	/**
	 * Index of the oldest page loaded, where 0 means only the newest page. It only grows when a
	 * pull returns rows; after two successful pulls it is 2, and reload then reads 60 rows.
	 */
	int page;
	PopupWindow menuWindow;
	ActionReceiver receiver;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_chat);
		context = inputContext = this;
		userStore = new UserDao(null);
		messageDao = new ChatDao(null);
		Intent intent = getIntent();
		userMap = (Map<String, Object>) intent.getSerializableExtra("userMap");
		// No map was passed, so one is built from the stored user, forced to carry user_id, and
		// given the user_name extra if the store has no name. A fresh user-info request goes out
		// with ChatUserInfoCallback.
		if (userMap == null) {
			partnerId = intent.getStringExtra("user_id");
			Map<String, Object> stored = userStore.getUser(partnerId);
			userMap = new HashMap<String, Object>();
			if (stored != null) userMap.putAll(stored);
			userMap.put("user_id", partnerId);
			if (!userMap.containsKey("user_name")) userMap.put("user_name", intent.getStringExtra("user_name"));
			UserApi.requestUserInfo(partnerId, new ChatUserInfoCallback(this));
		} else {
			partnerId = ValueUtil.toTrimmedString(userMap.get("user_id"));
			// Copies imageUrl into avatar when the passed map has no avatar key.
			if (userMap.get("avatar") == null) userMap.put("avatar", userMap.get("imageUrl"));
			// Only writes the partner to the store when the store has no entry for this id yet, so
			// an existing entry is not overwritten.
			if (userStore.getUser(partnerId) == null) userStore.saveUser(userMap);
		}
		HeaderLayout header = (HeaderLayout) findViewById(R.id.msg_chat_header);
		header.showRightText(ValueUtil.toTrimmedString(userMap.get("user_name")), "设置");
		header.leftLayout.setOnClickListener(this);
		header.backButton.setOnClickListener(this);
		header.rightLayout.setOnClickListener(this);
		inputView = (EditText) findViewById(R.id.msg_chat_input);
		findViewById(R.id.btn_chat_send).setOnClickListener(this);
		findViewById(R.id.btn_chat_image).setOnClickListener(this);
		findViewById(R.id.btn_chat_location).setOnClickListener(this);
		refreshListView = (PullToRefreshListView) findViewById(R.id.msg_chat_list);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		chatAdapter = new ChatMessageAdapter(this, userMap, messages);
		refreshListView.setAdapter(chatAdapter);
		refreshListView.getRefreshableView().setOnTouchListener(new ChatTouchListener(this));
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> view) {
				// Asks for page + 1, but page advances only when rows come back. After an empty
				// result, the next pull asks for the same page again.
				List<Map<String, Object>> older = messageDao.getMessages(partnerId, PAGE_SIZE, page + 1);
				if (!older.isEmpty()) {
					page++;
					// Older rows go in at index 0, above the rows already shown.
					messages.addAll(0, older);
					chatAdapter.notifyDataSetChanged();
				}
				// Posting makes StopRefreshRunnable run after this refresh callback has returned,
				// not inside it.
				new Handler().post(new StopRefreshRunnable(ChatActivity.this));
			}
		});
		messages.addAll(messageDao.getMessages(partnerId, PAGE_SIZE, 0));
		chatAdapter.notifyDataSetChanged();
		// Posted to the list's queue, so it runs after the data change above has been handed to
		// the list.
		refreshListView.post(new ListBottomScrollRunnable(this));
		receiver = new ActionReceiver(this, "com.tormelia.message") {
			@Override
			public void onReceive(Context ctx, Intent it) {
				onMessage(it.getStringExtra("message"));
			}
		};
		receiver.register();
	}

	/** 收到消息广播: the partner's chat (4/5) or an uploaded image of this chat (-1) reloads the shown pages. */
	void onMessage(String text) {
		try {
			JSONObject msg = new JSONObject(text);
			int cls = msg.optInt("message_class");
			// Class -1 counts only when its receiver is this partner. Classes 4 and 5 count only
			// when the sender is this partner. Any other broadcast leaves the list untouched.
			boolean mine = cls == -1 && partnerId.equals(msg.optString("receiver"));
			if (mine || ((cls == 4 || cls == 5) && partnerId.equals(msg.optString("sender")))) {
				reload();
			}
		} catch (Exception e) {
			// 非JSON消息忽略
		}
	}

	void reload() {
		// Rereads from offset 0 with a size that spans every loaded page. For example, with page 1
		// it reads 40 rows, so new or changed rows appear without losing the history already
		// scrolled to.
		List<Map<String, Object>> all = messageDao.getMessages(partnerId, PAGE_SIZE * (page + 1), 0);
		messages.clear();
		messages.addAll(all);
		chatAdapter.notifyDataSetChanged();
		refreshListView.post(new ListBottomScrollRunnable(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lt_header_left:
		case R.id.ib_header_left:
			finish();
			break;
		case R.id.lt_header_right:
			ChatSettingActivity.start(this, partnerId, true);
			break;
		case R.id.btn_chat_send:
			// Trimmed first, so text made only of whitespace sends nothing, and the input is
			// cleared only when something is sent.
			String text = inputView.getText().toString().trim();
			if (!TextUtils.isEmpty(text)) {
				inputView.setText("");
				sendMessage(1, text);
			}
			break;
		case R.id.btn_chat_image:
			// SelectionManager is static and shared, so it is reset and limited to one photo
			// before the chooser opens.
			SelectionManager.clear();
			SelectionManager.setMaxCount(1);
			ChoosePhotosActivity.launch(this, REQ_PHOTO);
			break;
		case R.id.btn_chat_location:
			// 当前定位: "lat,lng,地址"
			LocationAlarm.syncLocationImmediate(this, new SyncLocationCallback() {
				@Override
				public void onLocation(Boolean success, Double lng, Double lat, String city, String desc) {
					if (success != null && success.booleanValue() && lat != null && lng != null) {
						// Content is "lat,lng,description". Commas in the description become
						// spaces, so the text always splits into three parts on commas. For
						// example, lat 31.2, lng 121.5 and description "A, B" give "31.2,121.5,A
						// B"; a null description leaves the third part empty.
						sendMessage(3, lat + "," + lng + "," + (desc == null ? "" : desc.replace(",", " ")));
					} else {
						ToastUtil.showToast(context, "定位失败,请稍后再试");
					}
				}
			});
			break;
		case R.id.menu_copy:
			// The popup's tag is the message map that onMessageLongClick attached.
			KeyboardUtils.copyToClipboard(ValueUtil.toTrimmedString(((Map<?, ?>) menuWindow.getContentView().getTag()).get("content")), this);
			menuWindow.dismiss();
			break;
		case R.id.menu_delete:
			Map<?, ?> message = (Map<?, ?>) menuWindow.getContentView().getTag();
			messageDao.deleteById(ValueUtil.toTrimmedString(message.get("_id")));
			// List.remove(Object) drops the first element equal to the tagged map, which is the
			// map taken from this list.
			messages.remove(message);
			chatAdapter.notifyDataSetChanged();
			menuWindow.dismiss();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_PHOTO && resultCode == RESULT_OK) {
			// The paths are copied before the shared selection is cleared, so the loop works on
			// its own list.
			List<String> paths = new ArrayList<String>(SelectionManager.getSelectedPaths());
			SelectionManager.clear();
			for (String path : paths) {
				Map<String, Object> map = newMessage(2, path);
				// Image messages start at up_status 0 instead of the default 100, marking them as
				// waiting for upload.
				map.put("up_status", 0);
				messageDao.insertMessage(map);
				addMessage(map);
				ArrayList<String> ids = new ArrayList<String>();
				// _id is read after insertMessage, because newMessage never sets it. The upload
				// service gets the path and the id as matching one-item lists.
				ids.add(ValueUtil.toTrimmedString(map.get("_id")));
				ArrayList<String> one = new ArrayList<String>();
				one.add(path);
				ImageSingleUploadService.startUpload(partnerId, ImageTypes.chat, one, ids);
			}
		}
	}

	/**
	 * Builds an outgoing message with status 1, up_status 100, the current time in milliseconds
	 * and an empty distance. Callers may override up_status, as the image path does.
	 */
	private Map<String, Object> newMessage(int ctType, String content) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", partnerId);
		map.put("chat_type", 1);
		map.put("ct_type", ctType);
		map.put("content", content);
		map.put("time", System.currentTimeMillis());
		map.put("distance", "");
		map.put("status", 1);
		map.put("up_status", 100);
		return map;
	}

	private void addMessage(Map<String, Object> map) {
		messages.add(map);
		chatAdapter.notifyDataSetChanged();
		refreshListView.post(new ListBottomScrollRunnable(this));
	}

	/** 发送文字(1)或位置(3) */
	void sendMessage(int ctType, String content) {
		Map<String, Object> map = newMessage(ctType, content);
		messageDao.insertMessage(map);
		addMessage(map);
		// Queued only after the row is stored and shown. The callback gets the same map, so it can
		// update the visible row.
		BaseApplication.getInstance().addRequest(MsgRequest.sendChatMsg(map, new PostMessageCallback(this, map)));
	}

	@SuppressWarnings("unchecked")
	void resendMessage(Map message) {
		message.put("status", 1);
		messageDao.updateMessageStatus(Long.valueOf(ValueUtil.toLong(message.get("_id"))), Integer.valueOf(1));
		chatAdapter.notifyDataSetChanged();
		if (ValueUtil.toInteger(message.get("ct_type")) == 2) {
			ArrayList<String> ids = new ArrayList<String>();
			ids.add(ValueUtil.toTrimmedString(message.get("_id")));
			ArrayList<String> one = new ArrayList<String>();
			one.add(ValueUtil.toTrimmedString(message.get("content")));
			ImageSingleUploadService.startUpload(partnerId, ImageTypes.chat, one, ids);
		} else {
			BaseApplication.getInstance().addRequest(MsgRequest.sendChatMsg(message, new PostMessageCallback(this, message)));
		}
	}

	/** 长按消息: 复制(文字)、删除 */
	void onMessageLongClick(int position) {
		Map<String, Object> message = messages.get(position);
		View menu = LayoutInflater.from(this).inflate(R.layout.common_menu_popup, null);
		menu.setTag(message);
		// Copy is offered only for text (ct_type 1); delete is offered for every message.
		if (ValueUtil.toInteger(message.get("ct_type")) == 1) {
			menu.findViewById(R.id.menu_copy).setVisibility(View.VISIBLE);
			menu.findViewById(R.id.menu_copy).setOnClickListener(this);
		}
		menu.findViewById(R.id.menu_delete).setVisibility(View.VISIBLE);
		menu.findViewById(R.id.menu_delete).setOnClickListener(this);
		// -1 is MATCH_PARENT for width and height, and true makes the popup focusable.
		menuWindow = new PopupWindow(menu, -1, -1, true);
		menuWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);
	}

	void hideInputPanel() {
		KeyboardUtils.hideSoftKeyboard(inputView, this);
	}

	/** Back from the settings (清空聊天记录) or another screen: shows the stored history as it is now. */
	@Override
	protected void onRestart() {
		super.onRestart();
		reload();
	}

	@Override
	protected void onDestroy() {
		// Unregistered here to match the register call in onCreate.
		receiver.unregister();
		super.onDestroy();
	}
}
