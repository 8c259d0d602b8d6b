/*
 * Opens my drafts, favourites and comments from their rows in my space. setUp creates two users
 * and one share by the other user with a single picture. It records that share as my favourite and
 * adds my comment on it, then logs in. Each test opens my space with MySpaceTest.openMe, taps row
 * 7, 3 or 5, and checks the list and the action on it against the local draft store or the stub
 * store.
 */
package com.tormelia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.tormelia.AppTest;
import com.tormelia.storage.draft.DraftDao;
import com.tormelia.stub.server.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** My drafts, favourites and comments, each opened from its row in my space. */
public class MyListsTest extends AppTest {
	private Store.User me;

	@Before
	public void setUp() throws Exception {
		Store s = server.store();
		me = s.addUser("13900000041", "secret", "小周", "男", "1990-01-02");
		Store.User other = s.addUser("13900000042", "secret", "小吴", "女", "1991-01-02");
		// An empty image is stored only to get a key for the share's pics entry.
		String key = s.putImage(null, "remd", new byte[0]);
		s.posts.add(new JSONObject().put("_id", "r1").put("obj_type", 0).put("type", 1).put("user", s.brief(other))
				.put("desc", "外滩的夜景").put("crt_time", Store.stamp(System.currentTimeMillis())).put("loves", new JSONArray())
				.put("pics", new JSONArray().put(new JSONObject().put("ukey", key))));
		// Creates the user's favourites list on first use, then adds the share.
		s.collects.computeIfAbsent(me.id, k -> new ArrayList<>()).add(new JSONObject().put("obj_id", "r1").put("obj_type", 0));
		s.comments.computeIfAbsent("r1", k -> new ArrayList<>()).add(new JSONObject().put("c_id", s.nextId()).put("user", s.brief(me))
				.put("comment", "真美").put("time", Store.stamp(System.currentTimeMillis())));
		login("13900000041", "secret");
	}

	@Test
	public void draftOpensInItsWriterAndIsDeleted() {
		Map<String, Object> draft = new HashMap<String, Object>();
		draft.put("draft_type", 1);
		draft.put("desc", "未写完的分享");
		draft.put("json", "{\"type\":1,\"desc\":\"未写完的分享\"}");
		// The draft is saved locally under my id before my space opens, so the drafts list finds
		// it.
		new DraftDao(me.id).saveDraft(draft);
		MySpaceTest.openMe(phone);
		phone.item("list", 7);
		assertTrue(phone.texts().contains("未写完的分享"));
		phone.item("common_list", 0);
		assertEquals("RemdWrite1Activity", phone.top().getClass().getSimpleName());
		// Tapping the draft opens the writer for draft type 1, with the stored JSON passed on
		// unchanged as "draftJson".
		assertEquals("{\"type\":1,\"desc\":\"未写完的分享\"}", phone.top().getIntent().getStringExtra("draftJson"));
		phone.back();
		ListView list = (ListView) phone.find("common_list");
		// The long press is made by calling the list's listener directly on its first child.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		phone.settle();
		phone.click("menu_delete");
		// Deleting from the menu leaves the local draft list empty.
		assertTrue(new DraftDao(me.id).getDraftList().isEmpty());
	}

	@Test
	public void favouriteIsListedAndUncollected() {
		MySpaceTest.openMe(phone);
		phone.item("list", 3);
		phone.waitIdle();
		assertTrue(phone.texts().contains("我的收藏(1)"));
		ListView list = (ListView) phone.find("list");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		phone.settle();
		phone.click("menu_cancel_collect");
		phone.waitIdle();
		// Uncollecting removes the favourite from the stub store, and the title count drops from 1
		// to 0.
		assertTrue(server.store().collects.get(me.id).isEmpty());
		assertTrue(phone.texts().contains("我的收藏(0)"));
	}

	@Test
	public void myCommentIsListed() {
		MySpaceTest.openMe(phone);
		phone.item("list", 5);
		phone.waitIdle();
		assertEquals("CommsActivity", phone.top().getClass().getSimpleName());
		// My comment is listed in quotes.
		assertTrue(phone.texts().toString(), phone.texts().contains("\"真美\""));
	}
}
