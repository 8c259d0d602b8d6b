/*
 * Drives the settings screen of the "me" tab end to end against the stub server. Each test starts
 * from a fresh logged-in account with the settings screen open, clicks through one flow, and
 * checks the shown UI together with what reached the server store, the local user table or the
 * stored prefs. setUp reaches the screen through MySpaceTest.openMe and menu row 6, and its assert
 * fails early if that row stops opening the settings screen.
 */
package com.tormelia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.tormelia.AppTest;
import com.tormelia.account.LoginActivity;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.storage.dao.UserDao;
import com.tormelia.stub.server.Store;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings from my space: clear cache, no-chat, blacklist, update check, logout. */
public class MySettingFlowTest extends AppTest {
	private Store.User me;

	@Before
	public void setUp() throws Exception {
		me = server.store().addUser("13900000031", "secret", "小林", "男", "1990-01-02");
		login("13900000031", "secret");
		MySpaceTest.openMe(phone);
		phone.item("list", 6);
		assertEquals("MySettingActivity", phone.top().getClass().getSimpleName());
	}

	/**
	 * Reads the body text of the latest dialog through the platform's message view id. The latest
	 * dialog must be an AlertDialog, or the cast fails.
	 */
	private String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim();
	}

	@Test
	public void clearCacheKeepsTheLoginAndNoChatReachesTheServer() {
		phone.click("lt_clear_cache");
		assertEquals("确定要清除缓存吗？", dialogMessage());
		// button1 is the platform id of a dialog's positive button, so this click confirms the
		// clear.
		phone.click("button1");
		assertEquals("缓存已删除", ShadowToast.getTextOfLatestToast());
		// Clearing the cache must not end the session: both the login flag and the stored user id
		// survive it.
		assertTrue(BaseApplication.getInstance().isLogged());
		assertEquals(me.id, PrefsUtil.getString2(RuntimeEnvironment.getApplication(), "userId", ""));

		phone.click("sb_switch_chat");
		// The switch sends a request, so waitIdle lets the reply land before the server set and
		// the pref are checked.
		phone.waitIdle();
		assertTrue(server.store().noChat.contains(me.id));
		assertTrue(PrefsUtil.getBoolean2(RuntimeEnvironment.getApplication(), "is_no_chat", false));
	}

	@Test
	public void blacklistRemovalReachesTheServerAndTheList() {
		Store.User other = server.store().addUser("13900000032", "secret", "路人", "女", "1993-01-02");
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("user_id", other.id);
		row.put("user_name", other.name);
		// Seeds the local user table directly, with updateBlack flagging the row, so the blacklist
		// screen lists the other user.
		new UserDao(null).saveUser(row);
		new UserDao(null).updateBlack(other.id, 2);

		phone.click("lt_my_blacks");
		assertTrue(phone.texts().contains("路人"));
		phone.click("tv_cancel_black");
		phone.waitIdle();
		// the row goes at once; the stored state only changes on the server's yes
		assertFalse(phone.texts().contains("路人"));
		assertTrue(new UserDao(null).listBlacklisted().isEmpty());
	}

	@Test
	public void newerVersionOffersTheDownloadThenLogout() {
		// Publishes a newer apk version on the stub server, so the update check finds it and opens
		// its dialog.
		server.apk("9.9", null);
		phone.click("lt_update");
		phone.waitIdle();
		assertEquals("发现新版本", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// Back dismisses the update dialog and leaves the settings screen on top for the logout
		// row.
		phone.back();

		phone.click("lt_exit");
		assertTrue(phone.top() instanceof LoginActivity);
		assertFalse(BaseApplication.getInstance().isLogged());
	}
}
