/*
 * Drives the companion-post writer from start to finish on the emulated phone against the stub
 * backend. Each test logs in a fresh user, walks from the my tab to the writer for one post type,
 * fills the fields by tapping and typing, and then reads what the stub server stored. The helpers
 * writer, addPhoto and route run in that order: the photo and route helpers act on the writer
 * screen that writer leaves on top. published polls the server's post list, so it also proves that
 * nothing was sent. One test checks the date helper's day listing on its own.
 */
package com.tormelia.nearby.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.tormelia.AppTest;
import com.tormelia.R;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.common.util.DateUtil;
import com.tormelia.storage.draft.DraftDao;
import com.tormelia.stub.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing a companion post: type, photo, route, dates or times, days, text, place; publishing; drafts. */
public class CompanyWriteTest extends AppTest {
	/**
	 * The user made in setUp. Its id is checked as the post's author and names the draft table
	 * read in the draft test.
	 */
	private Store.User me;

	@Before
	public void setUp() throws Exception {
		me = server.store().addUser("13900000031", "secret", "小游", "女", "1992-03-04");
		// Every test starts logged in, since the path to the writer begins on the my tab.
		login("13900000031", "secret");
	}

	/** The writer of one type, reached from the start: my tab, 赞, 赞过的约伴, the 去国内 scope, its write button, the type. */
	private CompanyWriteActivity writer(String typeButton) {
		// Rows are tapped by position, so this path depends on the list order: row 4 of the my
		// list, row 1 of the liked menu, then tag 2 of the scope strip.
		phone.tab("my");
		phone.waitIdle();
		phone.item("list", 4);
		phone.item("common_list", 1);
		phone.waitIdle();
		phone.item("hlv_remd_tags", 2);
		phone.waitIdle();
		// The write button is checked as shown before it is tapped, so a wrong scope fails here
		// with a clear assertion.
		assertTrue(phone.find("lt_header_right2").isShown());
		phone.click("lt_header_right2");
		phone.waitIdle();
		phone.click(typeButton);
		phone.waitIdle();
		// After the type is picked the writer must be on top; the cast fails if any other screen
		// opened.
		return (CompanyWriteActivity) phone.top();
	}

	private void addPhoto() throws Exception {
		// The photo is a copy of one of the app's own drawables, written into the cache directory
		// so the picker gets a real file path.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.png");
		Files.copy(Paths.get("src/main/res/drawable/ic_space_addpic.png"), f.toPath());
		phone.click("lt_add_comp_pic");
		phone.click("my_addpic_pic");
		// The path is put into SelectionManager directly instead of being tapped in a gallery; the
		// picker's confirm then hands it to the writer.
		SelectionManager.addPath(f.getAbsolutePath());
		phone.click("lt_header_right");
		phone.waitIdle();
	}

	/** The route: departure typed, one destination from the city search or the place search. */
	private void route(String searchBox, String keyword, String resultList) {
		// The departure is always typed as 上海, so the route text reads 上海— followed by the
		// destination, as both publish tests assert.
		phone.click("rlt_company_write_dests");
		phone.type("et_company_depart", "上海");
		phone.item("company_dest_list", 1);
		phone.type(searchBox, keyword);
		// Sends the keyboard action for the search box, then waits for the results to load before
		// the first result is taken.
		phone.ime(searchBox);
		phone.waitIdle();
		phone.item(resultList, 0);
		// The city search returns straight to the destination settings, but the place search stays
		// on its own screen and needs its confirm. The second confirm then closes the settings and
		// goes back to the writer.
		if (!(phone.top() instanceof DestSettingActivity)) phone.click("lt_header_right");
		phone.waitIdle();
		phone.click("lt_header_right");
		phone.waitIdle();
	}

	/**
	 * Reads a TextView's current text. A wrong id gives a NullPointerException or
	 * ClassCastException, not an empty string.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject published() {
		// Polls for up to ten idle passes for the first stored post with obj_type 1, the companion
		// posts. Returns null when none appears, which the refusal test relies on.
		for (int i = 0; i < 10; i++) {
			for (JSONObject p : server.store().posts) if (p.optInt("obj_type") == 1) return p;
			phone.waitIdle();
		}
		return null;
	}

	@Test
	public void domesticPostWithDateDaysRouteAndTextIsPublished() throws Exception {
		CompanyWriteActivity w = writer("comp_type_internal");
		addPhoto();
		route("company_city_pick_search", "成都", "city_search_list");
		assertEquals("上海—成都", text(w, R.id.tv_company_dests));
		// The date and days pickers are confirmed without scrolling, so the start is today and the
		// days keep the picker's starting value, 4, shown as 4天.
		phone.click("rlt_company_write_start_t");
		phone.click("tv_date_pick_done");
		phone.click("rlt_company_write_days");
		phone.click("tv_days_pick_done");
		assertEquals("4天", text(w, R.id.tv_company_days));
		phone.click("rlt_company_write_desc");
		phone.type("et_edit_input", "一起去吃火锅");
		phone.click("lt_header_right");
		phone.waitIdle();
		phone.click("company_write_send");

		JSONObject p = published();
		assertNotNull(p);
		// The expected end is today plus the 4 picked days; for example, a start on the 10th of a
		// month ends on the 14th.
		String today = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
		// Type 2 is what the domestic button sends; the nearby test expects 1.
		assertEquals(2, p.getInt("type"));
		assertEquals(today, p.getString("start_time"));
		assertEquals(DateUtil.addDays(today, 4), p.getString("end_time"));
		assertEquals("一起去吃火锅", p.getString("desc"));
		// Index 0 of dests is the departure, so the picked city sits at index 1.
		assertEquals("成都", p.getJSONArray("dests").getJSONObject(1).getString("name"));
		assertEquals(me.id, p.getJSONObject("user").getString("user_id"));
		// no place picked: the post is where the user is (the phone's fix), latitude as latitude
		assertEquals(31.2304, p.getJSONObject("dest_loc").getDouble("lat"), 1e-6);
		assertEquals(121.4737, p.getJSONObject("dest_loc").getDouble("lng"), 1e-6);
		// The picture upload finishes after the post is stored, so this waits up to ten idle
		// passes for it before counting.
		for (int i = 0; i < 10 && server.store().pics("company", p.getString("_id")).isEmpty(); i++) phone.waitIdle();
		assertEquals(1, server.store().pics("company", p.getString("_id")).size());
		phone.waitIdle();
		// A successful send must leave no draft behind for this user.
		assertEquals(0, new DraftDao(me.id).getDraftList().size());

		// back on the scope's list, the post shows at once and after a pull; its row opens the detail
		assertTrue(String.valueOf(phone.top()), phone.top() instanceof com.tormelia.nearby.remd.TagDetailActivity);
		assertTrue(phone.texts().toString(), phone.texts().contains("一起去吃火锅"));
		// The refresh is started by calling the fragment's pull-down handler directly, since no
		// drag gesture is simulated.
		com.handmark.pulltorefresh.library.PullToRefreshListView list = (com.handmark.pulltorefresh.library.PullToRefreshListView) phone.find("lv_remd_list");
		((CompanyListFmt) ((android.support.v4.app.FragmentActivity) phone.top()).getSupportFragmentManager()
				.findFragmentById(R.id.space_remd_content)).onPullDownToRefresh(list);
		phone.waitIdle();
		assertTrue(phone.texts().toString(), phone.texts().contains("一起去吃火锅"));
		// Header views come first in the list, so their count is the position of the first post
		// row.
		phone.item("list", list.getRefreshableView().getHeaderViewsCount());
		phone.waitIdle();
		assertTrue(String.valueOf(phone.top()), phone.top() instanceof CompanyDetailActivity);
		assertTrue(phone.texts().toString(), phone.texts().contains("一起去吃火锅"));
	}

	@Test
	public void pickedDaysEndOnTheEndDayWhateverItsTimeOfDay() {
		// From 10:00 on the 1st to 12:00 on the 3rd, the list holds the 2nd and the 3rd. The start
		// day is left out, and the end day is kept even though its time is later than the start's.
		Date from = DateUtil.parseDate("2026-03-01 10:00", "yyyy-MM-dd HH:mm");
		Date to = DateUtil.parseDate("2026-03-03 12:00", "yyyy-MM-dd HH:mm");
		assertEquals(Arrays.asList("2026-03-02", "2026-03-03"), DateUtil.listDatesBetween(from, to, "yyyy-MM-dd"));
	}

	@Test
	public void nearbyPostWithTimesAndPlacesIsPublished() throws Exception {
		CompanyWriteActivity w = writer("comp_type_city");
		addPhoto();
		// The place search yields a point, which the test later expects as a loc on the
		// destination.
		route("company_dest_search", "外滩", "lv_location_list");
		assertEquals("上海—外滩", text(w, R.id.tv_company_dests));
		phone.click("tv_snippet");
		phone.waitIdle();
		// Row 1 of the place list is picked; the label must then change from the 显示位置 placeholder
		// to that place's name.
		phone.item("location_pick_list", 1);
		phone.click("lt_header_right");
		phone.waitIdle();
		assertTrue(text(w, R.id.tv_snippet).length() > 0 && !"显示位置".equals(text(w, R.id.tv_snippet)));
		phone.click("rlt_company_write_start_t");
		// Both time pickers are confirmed untouched, so start and end come out equal.
		phone.click("tv_time_pick_done");
		phone.click("rlt_company_write_end_t");
		phone.click("tv_time_pick_done");
		phone.click("company_write_send");

		JSONObject p = published();
		assertNotNull(p);
		assertEquals(1, p.getInt("type"));
		// The place label shown on the writer becomes the post's dest_n.
		assertEquals(text(w, R.id.tv_snippet), p.getString("dest_n"));
		assertTrue(p.getJSONArray("dests").getJSONObject(1).has("loc"));
		assertEquals(p.getString("start_time"), p.getString("end_time"));
	}

	@Test
	public void sendNeedsPhotoRouteStartAndDaysAndTheRouteADeparture() throws Exception {
		writer("comp_type_internal");
		// The refusals come in this order: photo, route, start, days. Each pass sends, checks the
		// latest toast, then supplies only the missing field, so the next send meets the next
		// refusal.
		String[] refusals = {"请至少添加一张图片", "请设置路线", "请设置出发时间", "请设置天数"};
		for (int step = 0; step < refusals.length; step++) {
			phone.click("company_write_send");
			assertEquals(refusals[step], ShadowToast.getTextOfLatestToast());
			if (step == 0) addPhoto();
			// Before the route is set, an empty departure is refused with its own toast when the
			// route screen is confirmed. Back leaves that screen so route can open it afresh.
			if (step == 1) {
				phone.click("rlt_company_write_dests");
				phone.type("et_company_depart", "");
				phone.click("lt_header_right");
				assertEquals("请设置出发地", ShadowToast.getTextOfLatestToast());
				phone.back();
				route("company_city_pick_search", "成都", "city_search_list");
			}
			if (step == 2) {
				phone.click("rlt_company_write_start_t");
				phone.click("tv_date_pick_done");
			}
		}
		// The days are never set, so the last send is refused and no companion post may be stored.
		phone.waitIdle();
		assertEquals(null, published());
	}

	/** Back with text asks through the draft prompt: 不保存 leaves nothing, 保存 keeps a companion draft of the text. */
	@Test
	public void leavingWithTextAsksAndSavesACompanionDraft() throws Exception {
		writer("comp_type_internal");
		// button2 and button1 are the prompt's 不保存 and 保存. Both return to the type picker, from
		// which the same writer is reopened for the next pass.
		for (String button : new String[] {"button2", "button1"}) {
			phone.click("rlt_company_write_desc");
			phone.type("et_edit_input", "还没想好");
			phone.click("lt_header_right");
			phone.waitIdle();
			phone.back();
			phone.click(button);
			assertTrue(String.valueOf(phone.top()), phone.top() instanceof TypePickActivity);
			phone.click("comp_type_internal");
		}
		// The draft table is named after the user id, so the query reads only this user's drafts.
		// A single row proves that 不保存 kept nothing and 保存 kept exactly one draft.
		android.database.Cursor row = com.tormelia.storage.TropicDbHelper.getInstance().getReadableDatabase()
				.rawQuery("select draft_type, desc, json from draft_" + me.id, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		// Draft type 2 marks a companion draft; the text is stored both in the desc column and
		// inside the JSON.
		assertEquals(2, row.getInt(0));
		assertEquals("还没想好", row.getString(1));
		assertEquals("还没想好", new JSONObject(row.getString(2)).getString("desc"));
		row.close();
	}
}
