/*
 * Works the message tab with two users that setUp adds before every test; openCentre logs one of
 * them in and opens the tab. store.push queues a message for a user and store.pending lists what
 * is still queued, so an empty queue means delivered. nextPull advances the main looper 30 s so
 * the app's periodic pull runs. Cross-user tests send from one account, log out through the my
 * tab, log in as the other and check the centre's unread counts and the chat's ct_type order.
 * ChatDao and UserDao are read directly to check what was saved locally, such as a message's send
 * status.
 */
package com.tormelia.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelia.AppTest;
import com.tormelia.R;
import com.tormelia.account.LoginActivity;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.main.MainActivity;
import com.tormelia.storage.dao.ChatDao;
import com.tormelia.storage.dao.UserDao;
import com.tormelia.stub.device.Phone;
import com.tormelia.stub.server.BackendServer;
import com.tormelia.stub.server.Store;
import com.tormelia.stub.server.Store.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The message tab: centre, chat both ways, failed sends, settings and report, inboxes, find user, scan; two users from the start. */
public class MessageTest extends AppTest {
	/**
	 * The stub store and both users are rebuilt by setUp for each test.
	 */
	private Store store;
	private User me, other;

	@Before
	public void setUp() throws Exception {
		store = server.store();
		me = store.addUser("13800000011", "secret", "小明", "男", "1990-01-02");
		other = store.addUser("13800000012", "secret", "小红", "女", "1992-03-04");
	}

	/** Logs in as me and opens the message tab. */
	private MessageActivity openCentre() {
		return openCentre(me);
	}

	/** Logs in as that user from the start (or from the login screen a logout left) and opens the message tab. */
	private MessageActivity openCentre(User who) {
		login(who.phone, "secret");
		// Makes up to 20 idle passes waiting for MainActivity; if it never appears, the tab call
		// below still runs and the test fails there.
		for (int i = 0; i < 20 && !(phone.top() instanceof MainActivity); i++) phone.waitIdle();
		phone.tab("message");
		phone.waitIdle();
		return (MessageActivity) phone.shown();
	}

	/** Back to the tabs, then my tab -> settings -> logout. */
	private void logoutFromSettings() {
		while (!(phone.top() instanceof MainActivity)) phone.back();
		phone.tab("my");
		phone.waitIdle();
		// Position 6 of my tab's list is the settings row, which holds lt_exit.
		phone.item("list", 6);
		phone.click("lt_exit");
		assertTrue(phone.top() instanceof LoginActivity);
	}

	/** From the message centre: more -> find user -> the one row of that name -> that user's space. */
	private void openSpaceOf(String name) {
		phone.click("lt_header_right");
		phone.click("msg_more_find");
		phone.type("msg_find_search", name);
		phone.ime("msg_find_search");
		phone.waitIdle();
		// Taps the first result row, at position 1 of the list.
		phone.item("list", 1);
		phone.waitIdle();
	}

	/** In the open chat: sends a text, a photo picked from the gallery and the current location, one after another. */
	private void sendTextImageLocation(String text, int color, User to) throws Exception {
		phone.type("msg_chat_input", text);
		phone.click("btn_chat_send");
		// The photo goes into the gallery before the picker opens; the colour tells the two users'
		// photos apart.
		phone.gallery(Phone.photo("chat", color));
		phone.click("btn_chat_image");
		phone.click("lt_header_title");
		// Picks the first album, then the first image of its grid, and confirms with the header
		// button.
		phone.item("bucket_list", 1);
		((GridView) phone.find("gridview")).getChildAt(0).findViewById(R.id.image).performClick();
		phone.click("lt_header_right");
		// Each wait lets one send reach the queue before the next starts, so text, image and
		// location arrive as 1, 2, 3 and ct_types come out in that order.
		phone.waitFor(() -> store.pending(to.id).size() == 2);
		phone.click("btn_chat_location");
		phone.waitFor(() -> store.pending(to.id).size() == 3);
	}

	private static List<Object> ctTypes(ChatActivity chat) {
		List<Object> out = new java.util.ArrayList<Object>();
		for (java.util.Map<String, Object> m : chat.messages) out.add(m.get("ct_type"));
		return out;
	}

	/** The centre row of that name. */
	private static int row(MessageActivity centre, String name) {
		for (int i = 0; i < centre.rows.size(); i++) if (name.equals(centre.rows.get(i).get("user_name"))) return i;
		// Fails the test at once when the centre has no row of that name.
		throw new AssertionError("no row " + name);
	}

	/** What other says to me, as im-chat queues it. */
	private void otherSays(int ctType, String content) throws Exception {
		// The message class is 4 when me follows other and 5 otherwise;
		// centreShowsFollowedChatWithUnreadCount follows first and expects 4, while
		// unfollowedChatsListed does not and finds the chat under the unfollowed row.
		JSONObject m = store.message(store.follows(me.id, other.id) ? 4 : 5, other, me.id);
		store.push(me.id, m.put("ct_type", ctType).put("content", content));
	}

	/** Lets MainActivity's 30 s pull run. */
	private void nextPull() {
		// Advances the main looper's clock so the pull scheduled by MainActivity runs, then waits
		// until me's queue drains.
		shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
		phone.waitFor(() -> store.pending(me.id).isEmpty());
	}

	private List<JSONObject> sentToOther() {
		return store.pending(other.id);
	}

	@Test
	public void centreShowsFollowedChatWithUnreadCount() throws Exception {
		store.follow(me.id, other.id);
		otherSays(1, "你好");
		MessageActivity centre = openCentre();
		nextPull();
		assertTrue(phone.texts().contains("小红"));
		assertTrue(phone.texts().contains("你好"));
		assertEquals(4, centre.rows.get(row(centre, "小红")).get("message_class"));
		assertEquals(1, centre.rows.get(row(centre, "小红")).get("unread"));
	}

	/** The 消息 tab counts what the centre shows unread (a new fan, the welcome and a followed chat here) and drops what is read. */
	@Test
	public void messageTabCountsWhatTheCentreShowsUnread() throws Exception {
		store.follow(me.id, other.id);
		// Message class 1 adds the new-fan entry; with the chat below, this makes up part of the
		// count of 3.
		store.push(me.id, store.message(1, other, me.id));
		otherSays(1, "你好");
		MessageActivity centre = openCentre();
		nextPull();
		assertTrue(phone.texts().toString(), phone.texts().contains("消息(3)"));
		phone.item("msg_list", row(centre, "小红"));
		phone.back();
		// Opening and leaving the chat drops its one unread: 3 − 1 = 2.
		assertTrue(phone.texts().toString(), phone.texts().contains("消息(2)"));
	}

	@Test
	public void messageArrivesInTheOpenChat() throws Exception {
		store.follow(me.id, other.id);
		otherSays(1, "在吗");
		MessageActivity centre = openCentre();
		nextPull();
		phone.item("msg_list", row(centre, "小红"));
		ChatActivity chat = (ChatActivity) phone.top();
		assertTrue(phone.texts().contains("在吗"));

		otherSays(1, "收到");
		nextPull();
		// The pulled message joins the chat already on screen without a new screen opening: 2
		// messages, the new one last.
		assertTrue(phone.top() == chat);
		assertEquals(2, chat.chatAdapter.getCount());
		assertEquals("收到", chat.messages.get(1).get("content"));
	}

	@Test
	public void pushedMessageIsSavedAndBroadcastAtOnce() throws Exception {
		store.follow(me.id, other.id);
		MessageActivity centre = openCentre();
		// A client id must be registered so the push can be delivered without a pull.
		assertFalse(me.clientId == null);
		otherSays(1, "推送到了");
		phone.waitIdle();
		// The pushed message is saved and counted at once; one notification is posted.
		assertEquals(1, new ChatDao(null).getMessages(other.id, 20, 0).size());
		assertEquals(1, centre.rows.get(row(centre, "小红")).get("unread"));
		assertEquals(1, shadowOf((android.app.NotificationManager) phone.top().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size());
		nextPull();
		// The later pull must not save the same message a second time.
		assertEquals(1, new ChatDao(null).getMessages(other.id, 20, 0).size());
	}

	@Test
	public void refusedSendIsMarkedAndResent() throws Exception {
		// Other blocks me at level 2, so the server refuses the send.
		store.block(other.id, me.id, 2);
		openCentre();
		// Saves a local user row for other before the chat screen is opened directly.
		new UserDao(null).saveUser(new java.util.HashMap<String, Object>(java.util.Collections.singletonMap("user_id", (Object) other.id)));
		Intent intent = new Intent().putExtra("user_id", other.id).putExtra("user_name", other.name);
		phone.top().startActivity(intent.setClass(phone.top(), ChatActivity.class));
		phone.waitIdle();
		phone.type("msg_chat_input", "hi");
		phone.click("btn_chat_send");
		phone.waitIdle();
		assertEquals("对方已将你加入黑名单", ShadowToast.getTextOfLatestToast());
		assertTrue(sentToOther().isEmpty());
		View failed = phone.find("lt_msg_faild");
		assertEquals(View.VISIBLE, failed.getVisibility());
		// Status 2 is the locally saved mark for the failed send.
		assertEquals(2, new ChatDao(null).getMessages(other.id, 20, 0).get(0).get("status"));

		store.block(other.id, me.id, 0);
		// After unblocking, tapping the failure marker resends the text, which then reaches
		// other's queue and is stored with status 1.
		phone.click("lt_msg_faild");
		phone.waitIdle();
		assertEquals("hi", sentToOther().get(0).getString("content"));
		assertEquals(1, new ChatDao(null).getMessages(other.id, 20, 0).get(0).get("status"));
	}

	@Test
	public void messageIsDeliveredOnce() throws Exception {
		store.follow(me.id, other.id);
		otherSays(1, "一次");
		openCentre();
		nextPull();
		nextPull();
		// Two pulls leave one saved copy: the queue drained on the first, and the second adds
		// nothing.
		assertTrue(store.pending(me.id).isEmpty());
		assertEquals(1, new ChatDao(null).getMessages(other.id, 20, 0).size());
	}

	@Test
	public void settingsBlockAndReport() throws Exception {
		openCentre();
		new UserDao(null).saveUser(new java.util.HashMap<String, Object>(java.util.Collections.singletonMap("user_id", (Object) other.id)));
		ChatSettingActivity.start(phone.top(), other.id, true);
		phone.waitIdle();
		((com.tormelia.plugin.switchbutton.SwitchButton) phone.find("sb_black")).setChecked(true);
		phone.waitFor(() -> store.blockLevel(me.id, other.id) == 2);
		assertEquals(2, store.blockLevel(me.id, other.id));
		assertEquals(2, new UserDao(null).getBlack(other.id));
		phone.click("lt_report");
		phone.click("lt_advert");
		phone.click("lt_header_right");
		phone.waitIdle();
		assertEquals("垃圾广告", store.reports().get(0).getString("reason"));
		assertEquals(other.id, store.reports().get(0).getString("user_id"));
	}

	@Test
	public void findUserByName() throws Exception {
		openCentre();
		phone.top().startActivity(new Intent(phone.top(), FindUserActivity.class));
		phone.waitIdle();
		phone.type("msg_find_search", "小红");
		((TextView) phone.find("msg_find_search")).onEditorAction(3);
		phone.waitIdle();
		assertTrue(phone.texts().contains("小红"));
		phone.type("msg_find_search", "无此人");
		((TextView) phone.find("msg_find_search")).onEditorAction(3);
		phone.waitIdle();
		assertEquals("没有此用户", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unfollowedChatsListed() throws Exception {
		otherSays(1, "交个朋友");
		MessageActivity centre = openCentre();
		nextPull();
		phone.item("msg_list", row(centre, "未关注私聊"));
		assertTrue(phone.top() instanceof UnFlwChatActivity);
		assertTrue(phone.texts().contains("小红"));
		assertTrue(phone.texts().toString().contains("交个朋友"));
	}

	@Test
	public void mapShowsTargetAndDistance() throws Exception {
		openCentre();
		ChatMapActivity.start(phone.top(), 31.3304, 121.4737, "人民广场");
		phone.waitIdle();
		ChatMapActivity map = (ChatMapActivity) phone.top();
		assertEquals(2, map.aMap.getMapScreenMarkers().size());
		// The camera centres on the target's latitude, and a distance text is shown.
		assertEquals(31.3304, map.aMap.getCameraTarget().latitude, 1e-6);
		assertFalse(map.distanceView.getText().toString().isEmpty());
	}

	@Test
	public void twoUsersChatBothWaysFromTheStart() throws Exception {
		store.follow(me.id, other.id);
		store.follow(other.id, me.id);
		openCentre(me);
		openSpaceOf("小红");
		phone.click("lt_to_chat");
		phone.waitIdle();
		assertTrue(phone.top() instanceof ChatActivity);
		sendTextImageLocation("你好", 0xffcc3333, other);
		logoutFromSettings();

		MessageActivity centre = openCentre(other);
		phone.waitFor(() -> store.pending(other.id).isEmpty());
		// The three items sent by me are unread here, and the centre's preview shows the last one,
		// the location.
		assertEquals(3, centre.rows.get(row(centre, "小明")).get("unread"));
		assertTrue(phone.texts().contains("[位置]"));
		phone.item("msg_list", row(centre, "小明"));
		ChatActivity chat = (ChatActivity) phone.top();
		assertTrue(phone.texts().contains("你好"));
		// ct_types 1, 2, 3 are text, image and location, in the order they were sent.
		assertEquals(java.util.Arrays.asList(1, 2, 3), ctTypes(chat));
		sendTextImageLocation("收到了", 0xff3333cc, me);
		phone.back();
		// Opening and leaving the chat resets its unread count to 0.
		assertEquals(0, centre.rows.get(row(centre, "小明")).get("unread"));
		logoutFromSettings();

		centre = openCentre(me);
		phone.waitFor(() -> store.pending(me.id).isEmpty());
		assertEquals(3, centre.rows.get(row(centre, "小红")).get("unread"));
		phone.item("msg_list", row(centre, "小红"));
		assertTrue(phone.texts().contains("收到了"));
		// The chat now holds both rounds in order: six messages.
		assertEquals(java.util.Arrays.asList(1, 2, 3, 1, 2, 3), ctTypes((ChatActivity) phone.top()));
	}

	@Test
	public void commentsAndLikesOnMyPostsReachMyInboxes() throws Exception {
		store.follow(me.id, other.id);
		com.tormelia.stub.server.RemdApi.create(store, me, BackendServer.obj("desc", "西湖的早晨", "type", 1, "city_name", "上海"));
		// Adds the travel post under the store's own monitor.
		synchronized (store) {
			// Stamped one second later than the share, it is the newer post; the loop expects it
			// at row 3 and the share at row 4.
			store.posts.add(BackendServer.obj("_id", store.nextId(), "obj_type", 1, "type", 1, "user", store.brief(me), "desc", "一起去成都",
					"crt_time", Store.stamp(System.currentTimeMillis() + 1000), "start_time", "2026-12-20", "end_time", "2026-12-24", "dests_text", "上海—成都"));
		}
		openCentre(other);
		openSpaceOf("小明");
		// On each post: open it, like it, send a comment numbered by its row, then return to the
		// space.
		for (int row = 3; row <= 4; row++) {
			phone.item("list", row);
			phone.waitIdle();
			phone.click(row == 3 ? "lt_company_love" : "lt_remd_love");
			phone.type("eet_detail_comms_write", "真好看" + row);
			phone.click("tv_commm_send");
			phone.waitIdle();
			phone.back();
		}
		logoutFromSettings();

		MessageActivity centre = openCentre(me);
		phone.waitFor(() -> store.pending(me.id).isEmpty());
		// Two comments and two likes, one of each per post.
		assertEquals(2, centre.rows.get(row(centre, "评论")).get("unread"));
		assertEquals(2, centre.rows.get(row(centre, "喜欢")).get("unread"));
		phone.item("msg_list", row(centre, "评论"));
		assertTrue(phone.top() instanceof CommActivity);
		assertTrue(phone.texts().containsAll(java.util.Arrays.asList("真好看3", "真好看4", "小红")));
		phone.back();
		phone.item("msg_list", row(centre, "喜欢"));
		phone.waitIdle();
		assertTrue(phone.top() instanceof LoveActivity);
		// the list holds the shares' likes (LoveDao.listLoves asks for obj_type 0); the count above has both
		assertTrue(phone.texts().contains("小红"));
		LoveActivity loves = (LoveActivity) phone.top();
		phone.click("tv_msg_love_tab2");
		// The second tab's fragment loads its own list, so the test waits for both of other's
		// likes there.
		phone.waitFor(() -> ((FellowLoveFmt) loves.fragments.get(1)).messageList.size() == 2);
		assertEquals(2, ((FellowLoveFmt) loves.fragments.get(1)).messageList.size());
		assertEquals(other.id, ((FellowLoveFmt) loves.fragments.get(1)).messageList.get(0).get("user_id"));
	}

	@Test
	public void scanningACardOpensThatUsersSpace() throws Exception {
		openCentre(other);
		phone.tab("my");
		phone.waitIdle();
		phone.item("list", 8);
		phone.waitIdle();
		// The card shown on my tab is saved as a PNG so that the scan below can read it after the
		// logout.
		Bitmap card = ((BitmapDrawable) ((ImageView) phone.find("iv_my_qrcode")).getDrawable()).getBitmap();
		File png = File.createTempFile("card", ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
			card.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		logoutFromSettings();

		openCentre(me);
		phone.click("lt_header_right");
		phone.click("msg_more_scan");
		assertTrue(phone.top() instanceof CaptureActivity);
		// Feeds the saved file to the scanner, which must open the carded user's space.
		phone.qr(png.getAbsolutePath());
		phone.waitIdle();
		assertTrue(phone.top() instanceof com.tormelia.discover.nearuser.SpaceNewActivity);
		assertTrue(phone.texts().contains("小红"));
	}
}
