/*
 * Covers companion posts in a scope's list, opened with TagDetailActivity.launchForTag and type 1,
 * and in the list of companions a user liked. setUp adds one post straight into the store under
 * the store's lock, written and already liked by the other user, then logs in as the first user.
 * Tests change that post in place, also under the lock, before opening a list. Row actions are
 * checked against the store's likes, comments and posts.
 */
package com.tormelia.nearby.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.tormelia.AppTest;
import com.tormelia.R;
import com.tormelia.discover.nearuser.FellowListActivity;
import com.tormelia.nearby.remd.TagDetailActivity;
import com.tormelia.stub.server.Store;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The companion list of a scope (the tag screen's type 1), a row's like and likers, the detail with a comment. */
public class CompanyListTest extends AppTest {
	private Store.User me, other;
	private String postId;

	@Before
	public void setUp() throws Exception {
		me = server.store().addUser("13900000041", "secret", "小游", "女", "1992-03-04");
		other = server.store().addUser("13900000042", "secret", "阿远", "男", "1990-05-06");
		Store s = server.store();
		synchronized (s) {
			// The post gets its id from nextId. It carries a start and an end day, the route text,
			// and one destination object per name in the route.
			postId = s.nextId();
			s.posts.add(new JSONObject().put("_id", postId).put("obj_type", 1).put("type", 2).put("user", s.brief(other))
					.put("crt_time", Store.stamp(System.currentTimeMillis())).put("desc", "一起去吃火锅").put("visit_n", 0)
					.put("start_time", "2026-12-20").put("end_time", "2026-12-24").put("dests_text", "上海—成都")
					.put("dests", new JSONArray().put(new JSONObject().put("name", "上海")).put(new JSONObject().put("name", "成都"))));
			// The writer's own like seeds the set, so a like by the logged-in user makes two
			// likers in the likers list.
			s.loves.put(postId, new HashSet<>(java.util.Collections.singleton(other.id)));
		}
		login("13900000041", "secret");
	}

	@Test
	public void listRowLikeLikersAndDetailComment() throws Exception {
		// Opens the tag screen for the scope with type 1, which must list the seeded post.
		TagDetailActivity.launchForTag(phone.top(), "27", "上海", "去国内", 1);
		phone.waitIdle();
		Activity tag = phone.top();
		ListView list = (ListView) tag.findViewById(R.id.lv_remd_list).findViewById(android.R.id.list);
		assertTrue(phone.texts().toString(), phone.texts().contains("一起去吃火锅"));
		// Liking from the row adds the logged-in user's id to the server's set. lt_love_grid then
		// opens the likers list.
		phone.click("lt_company_love");
		phone.waitIdle();
		assertTrue(server.store().loves.getOrDefault(postId, new HashSet<>()).contains(me.id));
		phone.click("lt_love_grid");
		phone.waitIdle();
		assertTrue(String.valueOf(phone.top()), phone.top() instanceof FellowListActivity);
		assertTrue(phone.texts().toString(), phone.texts().contains("小游") && phone.texts().contains("阿远"));
		phone.back();
		phone.click("lt_company_comment");
		phone.waitIdle();
		assertTrue(String.valueOf(phone.top()), phone.top() instanceof CompanyDetailActivity);
		// The detail shows the start and end days joined by 至.
		assertTrue(phone.texts().toString(), phone.texts().contains("2026-12-20至2026-12-24"));
		phone.type("eet_detail_comms_write", "带上我");
		phone.click("tv_commm_send");
		phone.waitIdle();
		assertEquals("带上我", server.store().comments.get(postId).get(0).getString("comment"));
		// After sending, both the detail's comment count and the "(1)" text show one comment.
		assertEquals("1", ((CompanyDetailActivity) phone.top()).commentNumView.getText().toString());
		assertTrue(phone.texts().toString(), phone.texts().contains("(1)"));
		phone.click("lt_comp_share");
		// Share grid cell 3 is chosen, and the flow must finish without failing.
		phone.item("grid_share", 3);
		phone.waitIdle();
	}

	@Test
	public void rowShareAndOwnPostDeletedFromTheRowMenu() throws Exception {
		synchronized (server.store()) {
			// Makes the logged-in user the writer, so the row menu offers delete. Deleting then
			// empties the store's post list.
			server.store().posts.get(0).put("user", server.store().brief(me));
		}
		TagDetailActivity.launchForTag(phone.top(), "27", "上海", "去国内", 1);
		phone.waitIdle();
		phone.click("lt_comp_share");
		phone.item("grid_share", 4);
		phone.waitIdle();
		phone.click("lt_comp_dropdown");
		phone.click("menu_delete");
		phone.waitIdle();
		assertEquals(0, server.store().posts.size());
		assertTrue(phone.texts().toString(), !phone.texts().contains("一起去吃火锅"));
	}

	@Test
	public void lovedCompanionsListLeadsToAScopeAndItsWriter() throws Exception {
		// AboutRemdActivity with type 2 and the lovedUser id lists companion posts that user
		// liked, which includes the seeded one.
		android.content.Intent i = new android.content.Intent(phone.top(), com.tormelia.discover.nearuser.AboutRemdActivity.class)
				.putExtra("type", 2).putExtra("lovedUser", other.id).putExtra("title", "赞过的约伴");
		phone.top().startActivity(i);
		phone.waitIdle();
		assertTrue(phone.texts().toString(), phone.texts().contains("一起去吃火锅"));
		// Item 2 of the tag strip opens a tag screen, whose second header button opens the type
		// picker.
		phone.item("hlv_remd_tags", 2);
		phone.waitIdle();
		assertTrue(String.valueOf(phone.top()), phone.top() instanceof TagDetailActivity);
		phone.click("lt_header_right2");
		phone.waitIdle();
		assertTrue(String.valueOf(phone.top()), phone.top() instanceof TypePickActivity);
	}

	/** A round trip names its start twice: each name in the row's route is a link of its own. */
	@Test
	public void roundTripRouteLinksEveryStop() throws Exception {
		synchronized (server.store()) {
			server.store().posts.get(0).put("dests_text", "上海—成都—上海").put("dests", new JSONArray()
					.put(new JSONObject().put("name", "上海")).put(new JSONObject().put("name", "成都")).put(new JSONObject().put("name", "上海")));
		}
		TagDetailActivity.launchForTag(phone.top(), "27", "上海", "去国内", 1);
		phone.waitIdle();
		android.text.Spanned route = (android.text.Spanned) ((android.widget.TextView) phone.find("tv_company_list_dests")).getText();
		assertEquals("上海—成都—上海", route.toString());
		// Each name is two characters and each dash one, so the second 上海 covers offsets 6 to 8.
		// That range must carry exactly one ClickableSpan of its own.
		assertEquals(1, route.getSpans(6, 8, android.text.style.ClickableSpan.class).length);
	}
}
