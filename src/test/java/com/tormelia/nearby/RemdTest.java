/*
 * Drives the nearby tab from login: the shares list with paging, its empty state, likes, the sex
 * filter, search, the city switch, and a post's detail with likes and comments. Posts are put into
 * the stub server's store through RemdApi.create before login, so the first load already shows
 * them. loginAs and openFirstPost are static so other tests can reuse them. list finds the
 * pull-to-refresh list by id in the shown screen.
 */
package com.tormelia.nearby;

import static com.tormelia.stub.server.BackendServer.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tormelia.AppTest;
import com.tormelia.stub.device.Phone;
import com.tormelia.stub.server.RemdApi;
import com.tormelia.stub.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The nearby tab: the shares list, a post's detail, likes and comments, from the app's start. */
public class RemdTest extends AppTest {
	private Store.User ann, bob;

	@Before
	public void setUp() throws Exception {
		ann = server.store().addUser("13800000011", "secret", "安妮", "女", "1992-02-03");
		bob = server.store().addUser("13800000012", "secret", "鲍勃", "男", "1990-01-02");
	}

	private JSONObject post(Store.User who, String desc) throws Exception {
		// Creates a type 1 post in the given city for the given user and returns the stored JSON.
		// Tests use its _id to look up likes and comments.
		return RemdApi.create(server.store(), who, obj("desc", desc, "type", 1, "city_name", "上海"));
	}

	/** Logs in from the start (or from the login screen a logout left); the nearby screen is MainActivity's first tab. */
	public static void loginAs(Phone phone, Store.User who) {
		// Uses AppTest's static login, always with the password setUp gave each user.
		login(phone, who.phone, "secret");
		phone.tab("nearby");
		phone.waitIdle();
		assertTrue(phone.shown() instanceof NearByActivity);
	}

	static PullToRefreshListView list(Phone phone) {
		return (PullToRefreshListView) phone.find("lv_remd_list");
	}

	private int rows() {
		ListView lv = list(phone).getRefreshableView();
		// Counts data rows only, since the adapter's count includes the list's header and footer
		// views.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@SuppressWarnings("unchecked")
	private void loadMore() {
		PullToRefreshListView ptr = list(phone);
		// Finds the fragment by the tag FragmentPagerAdapter gives the page at position 0 of
		// id_pager. Its pull-up callback is then invoked directly, as a pull from the list's end
		// would do.
		Fragment f = ((FragmentActivity) ptr.getContext()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + com.tormelia.R.id.id_pager + ":0");
		((PullToRefreshBase.OnRefreshListener2<ListView>) f).onPullUpToRefresh(ptr);
		phone.waitIdle();
	}

	private boolean shows(String text) {
		return phone.texts().contains(text);
	}

	public static void openFirstPost(Phone phone) {
		// The first post row sits right after the header views, so its position equals the header
		// count.
		phone.item("list", list(phone).getRefreshableView().getHeaderViewsCount());
		phone.waitIdle();
		assertEquals("RemdDetailActivity", phone.top().getClass().getSimpleName());
	}

	@Test
	public void browsePagesToTheEnd() throws Exception {
		// 23 posts in all. The last one created must appear on the first page, which holds 20
		// rows.
		for (int i = 1; i <= 22; i++) post(ann, "第" + i + "条分享");
		// A text-only post (type 2) is drawn over its background in the post font (assets/fonts).
		RemdApi.create(server.store(), ann, obj("desc", "第23条分享", "type", 2, "city_name", "上海"));
		loginAs(phone, bob);
		assertTrue(shows("第23条分享"));
		assertEquals(20, rows());
		// The mode is BOTH while more can load. After the last 3 rows arrive, only pull-from-start
		// remains.
		assertEquals(PullToRefreshBase.Mode.BOTH, list(phone).getMode());
		loadMore();
		assertEquals(23, rows());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list(phone).getMode());
	}

	@Test
	public void emptyListShowsTheEmptyState() throws Exception {
		loginAs(phone, bob);
		assertEquals(View.VISIBLE, phone.find("lt_no_data").getVisibility());
	}

	@Test
	public void rowWithoutPhotosShowsNoOtherPostsTag() throws Exception {
		String food = RemdApi.create(server.store(), ann, obj("desc", "火锅", "type", 1, "city_name", "上海", "tags", "美食诱惑")).optString("_id");
		// Gives the food post one picture, so its row differs from the photo-less post added
		// later.
		server.store().attachPics("remd", food, java.util.Collections.singletonList(com.tormelia.share.ShareTest.picture(server.store(), "remd", 0xff2266aa)));
		loginAs(phone, bob);
		assertTrue(shows("美食诱惑"));
		// a post without photos comes first on reload, in the row that showed the tag
		post(ann, "外滩夜跑打卡第一天");
		phone.click("lt_header_left");
		// Picking the same city in the picker reloads the list. The index is looked up in
		// CityUtils.cities, so it follows that array's order.
		phone.item("online_city_list", java.util.Arrays.asList(com.tormelia.nearby.remd.CityUtils.cities).indexOf("上海"));
		phone.waitIdle();
		assertTrue(shows("外滩夜跑打卡第一天"));
		// the tag strip's word and the food row's tag, none on the new row
		assertEquals(2, java.util.Collections.frequency(phone.texts(), "美食诱惑"));
	}

	@Test
	public void likeFromRowCountsOnceAndUndoes() throws Exception {
		String id = post(ann, "去看海").optString("_id");
		loginAs(phone, bob);
		phone.click("lt_remd_love");
		phone.waitIdle();
		// A like from the row reaches the server, and the row count shows 1. A second click
		// removes the like again.
		assertTrue(server.store().loves.get(id).contains(bob.id));
		assertTrue(shows("1"));
		phone.click("lt_remd_love");
		phone.waitIdle();
		assertFalse(server.store().loves.get(id).contains(bob.id));
	}

	@Test
	public void filterShowsOnlyOneSex() throws Exception {
		post(ann, "她的分享");
		post(bob, "他的分享");
		// Away from the cities with their own square, the header offers the filter.
		phone.setLocation(30.27, 120.15, "中国", "杭州市", "西湖区");
		loginAs(phone, bob);
		assertTrue(shows("她的分享") && shows("他的分享"));
		phone.click("lt_header_right");
		// Filter cell 1 leaves only ann's post in the list.
		phone.item("grid_filter", 1);
		phone.waitIdle();
		assertTrue(shows("她的分享"));
		assertFalse(shows("他的分享"));
	}

	@Test
	public void searchListsMatchingPosts() throws Exception {
		post(ann, "外滩夜景");
		post(ann, "弄堂早餐");
		loginAs(phone, bob);
		phone.click("lt_header_right");
		phone.waitIdle();
		phone.type("et_dest_search", "早餐");
		((android.widget.TextView) phone.find("et_dest_search")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		phone.waitIdle();
		assertTrue(shows("弄堂早餐"));
		assertFalse(shows("外滩夜景"));
	}

	@Test
	public void switchingCityListsThatCitysPosts() throws Exception {
		post(ann, "上海的分享");
		RemdApi.create(server.store(), ann, obj("desc", "北京的分享", "type", 1, "city_name", "北京"));
		loginAs(phone, bob);
		assertTrue(shows("上海的分享"));
		phone.click("lt_header_left");
		assertEquals("PickOnlineCity", phone.top().getClass().getSimpleName());
		// The picker's header shows the city the list currently uses.
		assertEquals("上海", ((android.widget.TextView) phone.find("tv_city_h_loc")).getText().toString());
		phone.item("online_city_list", java.util.Arrays.asList(com.tormelia.nearby.remd.CityUtils.cities).indexOf("北京"));
		phone.waitIdle();
		assertTrue(shows("北京的分享"));
		assertFalse(shows("上海的分享"));
	}

	@Test
	public void detailLikeCommentAndDeleteOwnComment() throws Exception {
		String id = post(ann, "一起爬山").optString("_id");
		loginAs(phone, bob);
		openFirstPost(phone);
		assertTrue(shows("一起爬山"));
		phone.click("lt_remd_love");
		phone.waitIdle();
		assertTrue(server.store().loves.get(id).contains(bob.id));
		phone.type("eet_detail_comms_write", "我也去");
		phone.click("tv_commm_send");
		phone.waitIdle();
		assertEquals(1, server.store().comments.get(id).size());
		assertTrue(shows("我也去"));
		phone.click("lt_comm_love");
		phone.waitIdle();
		// A like on a comment reaches the server: that comment's lovers set holds one id.
		assertEquals(1, ((java.util.Set<?>) server.store().comments.get(id).get(0).opt("lovers")).size());
		ListView comments = (ListView) phone.find("lv_comments");
		// Tapping one's own comment, the first row after the header, opens a menu whose delete
		// removes it from the server and the list.
		phone.item("lv_comments", comments.getHeaderViewsCount());
		phone.click("menu_delete");
		phone.waitIdle();
		assertEquals(0, server.store().comments.get(id).size());
		assertFalse(shows("我也去"));
	}

	@Test
	public void emptyCommentIsRefusedWithoutARequest() throws Exception {
		String id = post(ann, "看日出").optString("_id");
		loginAs(phone, bob);
		openFirstPost(phone);
		// Spaces alone are refused with a toast. getOrDefault is needed because the post may have
		// no comment entry at all.
		phone.type("eet_detail_comms_write", "   ");
		phone.click("tv_commm_send");
		phone.waitIdle();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().comments.getOrDefault(id, new java.util.ArrayList<>()).isEmpty());
	}

	@Test
	public void rowMenuDeletesOnlyOnesOwnPost() throws Exception {
		post(ann, "别人的分享");
		String mine = post(bob, "我的分享").optString("_id");
		loginAs(phone, bob);
		// The first row is bob's newer post, whose dropdown offers delete. Once it is gone, the
		// first row is ann's, where delete is hidden and report is shown.
		phone.click("lt_remd_dropdown");
		assertEquals(View.VISIBLE, phone.find("menu_delete").getVisibility());
		phone.click("menu_delete");
		phone.waitIdle();
		assertFalse(shows("我的分享"));
		assertTrue(server.store().posts.stream().noneMatch(p -> mine.equals(p.optString("_id"))));
		phone.click("lt_remd_dropdown");
		assertEquals(View.GONE, phone.find("menu_delete").getVisibility());
		assertEquals(View.VISIBLE, phone.find("menu_report").getVisibility());
	}
}
