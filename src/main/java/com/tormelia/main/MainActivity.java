/*
 * Tabbed main screen for a logged-in user. It uses ActivityGroup and TabHost so that each of the
 * four tabs hosts its own Activity. After building the tabs, onCreate starts the session in order:
 * it migrates stored data for the current user, starts the message service and queues a callback,
 * sets the push alias to the user id, and starts a loop that pulls messages and syncs the location
 * every 30 seconds. The unread count on the message tab is recomputed on every resume. Back asks
 * whether to log out, except when it comes from the 附近 tab, and onDestroy stops the loop.
 */
package com.tormelia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TabHost;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.api.PullMsgManager;
import com.tormelia.common.BaseApplication;
import com.tormelia.dest.DestActivity;
import com.tormelia.message.MessageActivity;
import com.tormelia.my.MySpaceActivity;
import com.tormelia.nearby.NearByActivity;
import com.tormelia.services.ListenMessageService;
import com.tormelia.services.LocationAlarm;
import com.tormelia.storage.DataMigrator;
import com.tormelia.storage.dao.ChatDao;
import com.tormelia.storage.dao.CommentDao;
import com.tormelia.storage.dao.FansDao;
import com.tormelia.storage.dao.LoveDao;
import com.tormelia.common.util.ValueUtil;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 主界面: hosts the top-level screens as tabs and runs the duties of a logged-in session
 * (message service, data migration, message pull, location, push alias).
 */
public class MainActivity extends ActivityGroup {
	/** 拉取消息和同步定位的间隔 */
	private static final long PULL_INTERVAL_MS = 30 * 1000;
	/**
	 * Both are set in onCreate before pullTask is first posted, and pullTask reads them.
	 */
	BaseApplication app;
	Context context;
	private TabHost tabHost;
	private TextView messageTab;
	private PullMsgManager pullMsgManager;
	private final Handler pullHandler = new Handler();
	/**
	 * Each run posts itself again, so the one post in onCreate keeps the loop going until
	 * onDestroy removes it; the first run has no delay.
	 */
	private final Runnable pullTask = new Runnable() {
		@Override
		public void run() {
			pullMsgManager.pullMsg();
			LocationAlarm.getInstance(context, app).syncLocation();
			pullHandler.postDelayed(this, PULL_INTERVAL_MS);
		}
	};

	public static void start(Activity activity) {
		// CLEAR_TASK with NEW_TASK drops the screens already in the task, so this screen becomes
		// the root and back cannot return to them.
		activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		app = (BaseApplication) getApplication();
		context = this;
		app.registerActivity(this);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The tab host must be set up with the local activity manager before tabs with Intent
		// content can be added.
		tabHost.setup(getLocalActivityManager());
		addTab("nearby", "附近", NearByActivity.class);
		addTab("dest", "目的地", DestActivity.class);
		messageTab = addTab("message", "消息", MessageActivity.class);
		addTab("my", "我", MySpaceActivity.class);

		// Assumes a logged-in user; getCurrentUser is dereferenced without a check.
		String userId = BaseApplication.getCurrentUser().getUserId();
		// Runs before onResume first calls updateMessages, which opens the same user's DAOs.
		DataMigrator.migrate(userId);
		ListenMessageService.start(this);
		ListenMessageService.queueTask(new MainListenerCallback(this));
		JPushInterface.setAlias(this, userId, new AliasCallback(this));
		// Created before pullTask is posted, because run calls pullMsgManager.
		pullMsgManager = new PullMsgManager(this, new MainHandler(this));
		pullHandler.post(pullTask);
	}

	/** Adds a tab showing the screen. */
	private TextView addTab(String tag, String label, Class<? extends Activity> screen) {
		TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.main_tab_indicator, tabHost.getTabWidget(), false);
		indicator.setText(label);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, screen)));
		return indicator;
	}

	/** 刷新消息tab上的未读数: the sum of what the message centre shows unread (fans, comments, likes, chats) */
	public void updateMessages() {
		String userId = BaseApplication.getCurrentUser().getUserId();
		ChatDao chatDao = new ChatDao(userId);
		Map<String, Object> chats = chatDao.getUnreadSummary();
		// A null chat summary counts as 0. For example, 2 unread chats in the summary, 1 like, 0
		// fans and 3 comments give 6, before the per-contact counts below are added.
		int unread = (chats == null ? 0 : ValueUtil.parseInt(chats.get("unread"), 0)) + new LoveDao(userId).getUnreadCount()
				+ new FansDao(userId).getUnreadCount() + new CommentDao(userId).getUnreadCount();
		for (Map<String, Object> chat : chatDao.getContacts(true)) {
			unread += ValueUtil.toInteger(chat.get("unread"));
		}
		// A total of 6 shows 消息(6); 0 shows plain 消息.
		messageTab.setText(unread > 0 ? "消息(" + unread + ")" : "消息");
	}

	/** Back from a screen that read messages */
	@Override
	protected void onResume() {
		super.onResume();
		updateMessages();
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(new android.view.ContextThemeWrapper(this, R.style.Theme_App))
				.setMessage("确定退出当前账号吗？")
				.setPositiveButton("确定", new LogoutClickListener(this))
				.setNegativeButton("取消", null)
				.show();
	}

	/** 附近's back key ends the app (再按一次退出); the other tabs' back offers logout */
	@Override
	public void finishFromChild(Activity child) {
		// Only a finish from the 附近 tab closes the group; a finish from any other tab shows the
		// logout dialog instead.
		if (child instanceof NearByActivity) {
			super.finishFromChild(child);
		} else {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The loop is removed first, so no pull or location sync runs after the screen is
		// destroyed.
		pullHandler.removeCallbacks(pullTask);
		app.unregisterActivity(this);
		super.onDestroy();
	}
}
