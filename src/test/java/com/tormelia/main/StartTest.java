/*
 * Covers the app's start and session through its own classes. On first launch the guide shows and
 * the app version is stored under "version", so the next launch goes straight to login. Login
 * success stores the session; a wrong or empty password leaves the login screen with a dialog.
 * Logout from a tab asks through a dialog and clears the user, and back on the main screen exits
 * only on the second press. A direct call to the default uncaught exception handler must yield one
 * report in the stub server's crash list.
 */
package com.tormelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.tormelia.AppTest;
import com.tormelia.account.GuideActivity;
import com.tormelia.account.LoginActivity;
import com.tormelia.account.LoginPreference;
import com.tormelia.account.UpdateManager;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, guide, login, the main tabs and logout, through the app's own classes. */
public class StartTest extends AppTest {
	private String dialogMessage() {
		// Casts the latest dialog and reads its message view; this throws if no dialog is shown or
		// it is not an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim();
	}

	@Test
	public void guideShowsOncePerVersionThenLogin() {
		phone.launch();
		phone.waitIdle();
		assertEquals(GuideActivity.class, phone.top().getClass());
		phone.click("btn_guide_start");
		assertTrue(phone.top() instanceof LoginActivity);
		// After the guide, the stored "version" equals the local version name; "0" is the default
		// read when nothing is stored.
		assertEquals(UpdateManager.getLocalVersionName(RuntimeEnvironment.getApplication()),
				PrefsUtil.getString2(RuntimeEnvironment.getApplication(), "version", "0"));

		// A second launch with the version already stored skips the guide.
		phone.launch();
		phone.waitIdle();
		assertTrue(phone.top() instanceof LoginActivity);
	}

	@Test
	public void loginLandsOnMainWithSessionStored() {
		server.store().addUser("13800000001", "secret", "小明", "男", "1990-01-02");
		login("13800000001", "secret");
		assertTrue(phone.top() instanceof MainActivity);
		BaseApplication app = BaseApplication.getInstance();
		assertTrue(app.isLogged());
		assertEquals("小明", LoginPreference.getInstance(app).getUserName());
		assertEquals("上海", LoginPreference.getInstance(app).getCityName());
	}

	@Test
	public void wrongPasswordStaysOnLoginWithServersMessage() {
		server.store().addUser("13800000002", "secret", "小红", "女", "1991-03-04");
		login("13800000002", "nope");
		assertTrue(phone.top() instanceof LoginActivity);
		// The dialog shows the server's own wrong-password message, and no session is left behind.
		assertEquals("用户名或密码错误", dialogMessage());
		assertFalse(BaseApplication.getInstance().isLogged());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeAnyRequest() {
		// No account exists for this number, yet the expected text is the password prompt, not the
		// server's message.
		login("13800000003", "");
		assertTrue(phone.top() instanceof LoginActivity);
		assertEquals("请输入密码！", dialogMessage());
	}

	@Test
	public void logoutReturnsToLoginWithUserCleared() {
		server.store().addUser("13800000004", "secret", "小刚", "男", "1992-05-06");
		login("13800000004", "secret");
		phone.tab("dest");
		phone.back();
		// "button1" is the id Android gives an AlertDialog's positive button, which confirms the
		// logout.
		phone.click("button1");
		assertTrue(phone.top() instanceof LoginActivity);
		assertFalse(BaseApplication.getInstance().isLogged());
		// Logout clears the current user's id to empty, not only the logged flag.
		assertTrue(android.text.TextUtils.isEmpty(BaseApplication.getCurrentUser().getUserId()));
		// another user logs in there: the main screen is the only one left, so two backs on 附近 end the app
		server.store().addUser("13800000006", "secret", "小美", "女", "1994-09-10");
		login("13800000006", "secret");
		assertTrue(phone.top() instanceof MainActivity);
		phone.back();
		phone.back();
		assertNull(phone.top());
	}

	@Test
	public void backOnNearbyWarnsThenASecondBackEndsTheMainScreen() {
		server.store().addUser("13800000005", "secret", "小丽", "女", "1993-07-08");
		login("13800000005", "secret");
		MainActivity main = (MainActivity) phone.top();
		// The first back only toasts; the same MainActivity stays on top with no dialog.
		phone.back();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() == main && phone.dialog() == null);
		phone.back();
		assertTrue(main.isDestroyed());
	}

	@Test
	public void uncaughtExceptionReachesCrashEndpoint() throws Exception {
		// The handler is called on the current thread; waitIdle lets the report reach the stub
		// server, which must then hold exactly one crash with the message.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom at start"));
		phone.waitIdle();
		assertEquals(1, server.crashes().size());
		assertTrue(server.crashes().get(0).contains("boom at start"));
	}
}
