/*
 * Checks the screens around other users against the stub server's store, mostly by starting each
 * screen directly with the extras it reads instead of tapping through to it. setUp makes two
 * users, gives the second a position and logs in the first. open starts a discover screen by class
 * name and returns it, and userMap and fellows build the extras those screens take. Follows and
 * posts are written straight into the store, and the pull lists are driven by calling their
 * refresh handlers.
 */
package com.tormelia.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormelia.AppTest;
import com.tormelia.main.MainActivity;
import com.tormelia.stub.server.Store;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Nearby users, a user's space and profile, follows and fans, the liked menu and the friend circle. */
public class PeopleTest extends AppTest {
	/**
	 * Package prefix for the screens that open starts by name.
	 */
	private static final String PKG = "com.tormelia.discover.";
	private Store store;
	private Store.User me, other;

	@Before
	public void setUp() throws Exception {
		store = server.store();
		me = store.addUser("13800000011", "secret", "阿甲", "男", "1990-01-02");
		other = store.addUser("13800000012", "secret", "阿乙", "女", "1992-03-04");
		// The second user has a position from the start, so it can be listed as nearby.
		other.lat = 31.2404;
		other.lng = 121.4737;
		login(me.phone, "secret");
		// Waits up to four idle passes for the main screen after login.
		for (int i = 0; i < 4 && !(phone.top() instanceof MainActivity); i++) phone.waitIdle();
		assertTrue(phone.top() instanceof MainActivity);
	}

	/** Opens a screen of this area. */
	private Activity open(String cls, Bundle extras) {
		// Builds the intent from the class name under PKG, then asserts that the started screen is
		// that class.
		Intent i = new Intent().setClassName(phone.top(), PKG + cls);
		if (extras != null) i.putExtras(extras);
		phone.top().startActivity(i);
		phone.waitIdle();
		assertEquals(PKG + cls, phone.top().getClass().getName());
		return phone.top();
	}

	private Bundle userMap(Store.User u) {
		// The space screens read the user from a serializable map stored under userMap that holds
		// user_id.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", u.id);
		Bundle b = new Bundle();
		b.putSerializable("userMap", map);
		return b;
	}

	private Bundle fellows(int type, String title, Store.User u) {
		Bundle b = new Bundle();
		// Every call here passes type 3 for a fans list. The count in the title is replaced by the
		// loaded one, so (0) becomes (1) once a fan loads.
		b.putInt("type", type);
		b.putString("title", title);
		b.putString("user_id", u.id);
		return b;
	}

	private PullToRefreshListView list(String id) {
		return (PullToRefreshListView) phone.find(id);
	}

	/** The login reports the device's position at once: the next user on the phone finds the first nearby. */
	@Test
	public void nextUserFindsTheFirstNearbyRightAfterLogin() {
		// The second user's position is cleared so that only the login can set it again.
		other.lat = other.lng = null;
		logout();
		login(other.phone, "secret");
		assertTrue(other.lat != null);
		phone.tab("message");
		phone.click("lt_header_right");
		phone.click("msg_more_near");
		phone.waitIdle();
		assertTrue(phone.texts().toString(), phone.texts().contains("阿甲"));
	}

	@Test
	public void followFromSpaceShowsInFansAndUnfollowAsksFirst() {
		open("nearuser.SpaceNewActivity", userMap(other));
		phone.click("lt_add_fellow");
		phone.waitIdle();
		assertTrue(store.follows(me.id, other.id));
		assertTrue(phone.find("lt_cancel_fellow").isShown());
		phone.click("lt_cancel_fellow");
		phone.click("button2");
		assertTrue(store.follows(me.id, other.id));
		phone.click("lt_cancel_fellow");
		phone.click("button1");
		phone.waitIdle();
		assertFalse(store.follows(me.id, other.id));
		store.follow(me.id, other.id);
		// The title is passed with (0) and must show (1) after loading, for the one follower added
		// above.
		open("nearuser.FellowListActivity", fellows(3, "TA的粉丝 (0)", other));
		assertTrue(phone.texts().contains("阿甲"));
		assertTrue(phone.texts().contains("TA的粉丝 (1)"));
	}

	/** On a mobile connection a fans list opened again is fetched again: a new fan shows. */
	@Test
	public void reopenedFansListShowsANewFan() {
		// The list is opened twice; the second opening must fetch again and show the fan added in
		// between.
		open("nearuser.FellowListActivity", fellows(3, "TA的粉丝 (0)", other));
		assertFalse(phone.texts().contains("阿甲"));
		phone.back();
		store.follow(me.id, other.id);
		open("nearuser.FellowListActivity", fellows(3, "TA的粉丝 (0)", other));
		assertTrue(phone.texts().contains("阿甲"));
	}

	/** Relation 0 -> 2 -> 0 and 1 -> 3 -> 1 from the rows of a fans list, the server agreeing at each step. */
	@Test
	public void followStateMovesBetweenZeroAndThree() {
		Store.User third = store.addUser("13800000013", "secret", "阿丙", "男", "1993-05-06");
		store.follow(other.id, me.id);
		store.follow(third.id, other.id);
		open("nearuser.FellowListActivity", fellows(3, "我的粉丝 (0)", me));
		assertTrue(phone.texts().contains("关注"));
		phone.click("lt_relation");
		phone.waitIdle();
		assertEquals(3, store.relation(me.id, other.id));
		assertTrue(phone.texts().contains("互关注"));
		phone.click("lt_relation");
		// Unfollowing asks first, and button1 confirms it.
		phone.click("button1");
		phone.waitIdle();
		assertEquals(1, store.relation(me.id, other.id));
		phone.back();
		open("nearuser.FellowListActivity", fellows(3, "TA的粉丝 (0)", other));
		phone.click("lt_relation");
		phone.waitIdle();
		assertEquals(2, store.relation(me.id, third.id));
		assertTrue(phone.texts().contains("已关注"));
		phone.click("lt_relation");
		phone.click("button1");
		phone.waitIdle();
		assertEquals(0, store.relation(me.id, third.id));
	}

	@Test
	public void lockedAccountShowsTheSealAndRefusesFollow() {
		// Status 5 makes the space screen show the account as locked.
		other.status = 5;
		open("nearuser.SpaceNewActivity", userMap(other));
		ListView rows = list("space_pulltorefresh_list").getRefreshableView();
		// The first row after the headers is the seal row, and its first child holds the text.
		View seal = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("该账号已被封", ((TextView) ((ViewGroup) seal).getChildAt(0)).getText().toString());
		assertFalse(phone.find("lt_add_fellow").isClickable());
		assertEquals(PullToRefreshBase.Mode.DISABLED, list("space_pulltorefresh_list").getMode());
		// The click is made anyway, to show that it does not follow.
		phone.click("lt_add_fellow");
		phone.waitIdle();
		assertFalse(store.follows(me.id, other.id));
	}

	@Test
	public void profilePageShowsTheDetails() {
		other.school = "同济大学";
		open("nearuser.SpaceHomeActivity", userMap(other));
		phone.waitIdle();
		assertTrue(phone.texts().toString(), phone.texts().contains("同济大学"));
		phone.click("lt_add_fellow");
		phone.waitIdle();
		assertTrue(store.follows(me.id, other.id));
	}

	@Test
	public void likedMenuCountsTheLovedPosts() throws Exception {
		// Post p1 by the other user, marked as liked by me through the store's loves map.
		post(other, 0, 1);
		store.loves.put("p1", new java.util.HashSet<String>(java.util.Arrays.asList(me.id)));
		Bundle b = new Bundle();
		b.putString("userId", me.id);
		open("nearuser.LoveListActivity", b);
		assertTrue(phone.texts().toString(), phone.texts().contains("1条赞过的分享"));
	}

	/** The friend circle pages by 20 and stops offering load-more once num is reached. */
	@Test
	public void circleShowsFollowedPostsAndStopsAtTheEnd() throws Exception {
		// The odd numbers are my own 13 posts and the even numbers the other user's 12. Only the
		// 12 from the followed user are listed, fewer than a page of 20, so load-more is off.
		for (int i = 1; i <= 25; i++) post(i % 2 == 0 ? other : me, 0, i);
		store.follow(me.id, other.id);
		open("circle.CircleActivity", null);
		PullToRefreshListView feed = list("dest_list");
		ListView rows = feed.getRefreshableView();
		assertEquals(12, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, feed.getMode());
		// 25 more posts from the followed user make 37. A pull-down shows the first 20 and turns
		// load-more on; the pull-up loads the remaining 17 and turns it off again.
		for (int i = 26; i <= 50; i++) post(other, 0, i);
		((PullToRefreshBase.OnRefreshListener2<ListView>) phone.top()).onPullDownToRefresh(feed);
		phone.waitIdle();
		assertEquals(PullToRefreshBase.Mode.BOTH, feed.getMode());
		((PullToRefreshBase.OnRefreshListener2<ListView>) phone.top()).onPullUpToRefresh(feed);
		phone.waitIdle();
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, feed.getMode());
		assertEquals(37, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	/** A pull-down after a load-more shows the first page again, not the page reached. */
	@Test
	public void circlePullDownAfterMoreShowsTheFirstPage() throws Exception {
		// 30 followed posts: the first page holds 20, a pull-up adds 10 for 30, and the pull-down
		// goes back to the first 20.
		for (int i = 1; i <= 30; i++) post(other, 0, i);
		store.follow(me.id, other.id);
		open("circle.CircleActivity", null);
		PullToRefreshListView feed = list("dest_list");
		ListView rows = feed.getRefreshableView();
		((PullToRefreshBase.OnRefreshListener2<ListView>) phone.top()).onPullUpToRefresh(feed);
		phone.waitIdle();
		assertEquals(30, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		((PullToRefreshBase.OnRefreshListener2<ListView>) phone.top()).onPullDownToRefresh(feed);
		phone.waitIdle();
		assertEquals(20, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}

	/** A long press on the empty row of a space without shares opens no menu and does not crash. */
	@Test
	public void longPressOnAnEmptySpaceRowOpensNoMenu() {
		open("nearuser.SpaceNewActivity", userMap(other));
		ListView rows = list("space_pulltorefresh_list").getRefreshableView();
		// With no shares, the row after the headers is the empty row; the long-press listener is
		// called on it directly.
		int at = rows.getHeaderViewsCount();
		View row = rows.getAdapter().getView(at, null, rows);
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, at, at);
		phone.waitIdle();
		assertEquals(PKG + "nearuser.SpaceNewActivity", phone.top().getClass().getName());
	}

	private void post(Store.User u, int type, int n) throws Exception {
		// A minimal post with one picture key, stamped with the current time. Its id is p plus n,
		// so n must be unique within a test.
		JSONObject p = new JSONObject().put("_id", "p" + n).put("obj_type", type).put("desc", "第" + n + "条").put("user", store.brief(u))
				.put("crt_time", Store.stamp(System.currentTimeMillis())).put("pics", new JSONArray().put(new JSONObject().put("ukey", "k" + n)));
		// Posts are added under the store's lock, as in the other places where a test changes the
		// store.
		synchronized (store) {
			store.posts.add(p);
		}
	}
}
