/*
 * Checks the "me" tab's own screen: the profile header filled from the stub server's user, a count
 * built from a seeded post and collect, and the screen each menu row opens. openMe is shared with
 * the other "me" tests, which call it after logging in.
 */
package com.tormelia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tormelia.AppTest;
import com.tormelia.R;
import com.tormelia.stub.device.Phone;
import com.tormelia.stub.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The "me" tab: my space's header, counts and the menu rows' screens. */
public class MySpaceTest extends AppTest {
	private Store.User me;

	@Before
	public void setUp() throws Exception {
		me = server.store().addUser("13900000011", "secret", "阿杰", "男", "1990-01-02");
		// The voice field is set on the store's user before login, so the header can show it on
		// first load.
		me.voice = "去远方";
	}

	/** Opens the "me" tab of the main screen and returns the screen it shows. */
	static Activity openMe(Phone phone) {
		phone.tab("my");
		phone.waitIdle();
		Activity screen = phone.shown();
		assertEquals("MySpaceActivity", screen.getClass().getSimpleName());
		return screen;
	}

	@Test
	public void meTabShowsProfileCountsAndOpensMenuScreens() throws Exception {
		Store s = server.store();
		// Seeds one post by this user and one collect of it, which makes the "(1)" count appear
		// among the shown texts.
		s.posts.add(new JSONObject().put("_id", "p1").put("obj_type", 0).put("user", s.brief(me)).put("loves", new JSONArray()));
		s.collects.computeIfAbsent(me.id, k -> new java.util.ArrayList<>()).add(new JSONObject().put("obj_id", "p1").put("obj_type", 0));
		login("13900000011", "secret");
		Activity space = openMe(phone);
		// The left header button is hidden on this tab.
		assertEquals(View.GONE, ((View) space.findViewById(R.id.lt_header_left)).getVisibility());
		assertEquals("阿杰", ((TextView) space.findViewById(R.id.my_space_name)).getText().toString());
		assertEquals("去远方", ((TextView) space.findViewById(R.id.my_space_voice)).getText().toString());
		assertTrue(phone.texts().contains("(1)"));

		// Parallel arrays: menu row rows[i] must open screens[i]. Back must return to the very
		// same space screen instance each time.
		String[] screens = {"MySettingActivity", "DraftActivity", "MyQRCodeActivity", "CollectActivity", "CommsActivity"};
		int[] rows = {6, 7, 8, 3, 5};
		for (int i = 0; i < rows.length; i++) {
			phone.item("list", rows[i]);
			phone.waitIdle();
			assertEquals(screens[i], phone.top().getClass().getSimpleName());
			phone.back();
			assertEquals(space, phone.shown());
		}
	}
}
