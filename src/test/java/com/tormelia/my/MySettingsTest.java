/*
 * Covers the settings sub-screens, opened straight from the main screen with MyScreens.open rather
 * than through the menu: password change, notification switches, feedback and the user agreement.
 * Each test logs in a fresh stub-server user. Server-side effects are read back from the store,
 * such as the password check and the suggestion list. Local ones are read from the prefs.
 */
package com.tormelia.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.tormelia.AppTest;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.main.MainActivity;
import com.tormelia.plugin.switchbutton.SwitchButton;
import com.tormelia.stub.server.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens: password change, message notify, feedback, user agreement. */
public class MySettingsTest extends AppTest {
	private Store.User me;

	@Before
	public void setUp() throws Exception {
		me = server.store().addUser("13900000001", "secret", "阿明", "男", "1990-01-02");
		login("13900000001", "secret");
		assertEquals(MainActivity.class, phone.top().getClass());
	}

	/**
	 * Types the three password fields as given and taps the header's right action, then waits so
	 * any server reply is handled before the caller checks the outcome. Callers can therefore pass
	 * a wrong old password or a confirmation that differs from the new one.
	 */
	private void changePassword(String old, String pwd, String confirm) {
		MyScreens.open(phone, ModifyPwdActivity.class, null);
		phone.type("et_my_old_pwd", old);
		phone.type("et_my_new_pwd", pwd);
		phone.type("et_my_confirm_pwd", confirm);
		phone.click("lt_header_right");
		phone.waitIdle();
	}

	private String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim();
	}

	@Test
	public void passwordChangeThenLoginWithTheNewOne() {
		changePassword("secret", "better", "better");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// On success the screen closes, and the main screen is back on top.
		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(Store.passwordMatches(me, "better"));

		// resetUserData drops the session so login can be tried again. The old password must now
		// be refused, which leaves the login screen on top, and the new one accepted.
		BaseApplication.getInstance().resetUserData();
		login("13900000001", "secret");
		assertFalse(phone.top() instanceof MainActivity);
		login("13900000001", "better");
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void wrongOldPasswordOrMismatchIsRefused() {
		changePassword("guess", "better", "better");
		assertTrue(phone.top() instanceof ModifyPwdActivity);
		assertEquals("原密码错误", dialogMessage());
		assertTrue(Store.passwordMatches(me, "secret"));

		// Back dismisses the error dialog while the edit screen stays open. The fields are then
		// retyped with a confirmation that differs from the new password.
		phone.back();
		phone.type("et_my_old_pwd", "secret");
		phone.type("et_my_new_pwd", "better");
		phone.type("et_my_confirm_pwd", "bettor");
		phone.click("lt_header_right");
		// The mismatch dialog is read without waiting on the stub server, and the stored password
		// is still the old one.
		assertEquals("两次输入的密码不一致！", dialogMessage());
		assertTrue(Store.passwordMatches(me, "secret"));
	}

	@Test
	public void messageNotifySwitchesKeepTheirPrefs() {
		MsgNotifyActivity screen = MyScreens.open(phone, MsgNotifyActivity.class, null);
		SwitchButton sound = (SwitchButton) screen.findViewById(R.id.sb_sound);
		// Sound starts checked for a fresh user. Turning it off writes is_sound at once, while
		// is_vibrate keeps its value.
		assertTrue(sound.isChecked());
		sound.setChecked(false);
		assertFalse(PrefsUtil.getBoolean2(RuntimeEnvironment.getApplication(), "is_sound", true));
		assertTrue(PrefsUtil.getBoolean2(RuntimeEnvironment.getApplication(), "is_vibrate", true));
		phone.back();
		// Reopening builds a new screen, which must read the switch state back from the prefs.
		screen = MyScreens.open(phone, MsgNotifyActivity.class, null);
		assertFalse(((SwitchButton) screen.findViewById(R.id.sb_sound)).isChecked());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		MyScreens.open(phone, SuggestActivity.class, null);
		phone.type("et_suggest_desc", "希望增加夜间模式");
		phone.type("et_suggest_contact", "qq 12345");
		phone.click("lt_header_right");
		phone.waitIdle();
		assertEquals("已提交，感谢您的意见", ShadowToast.getTextOfLatestToast());
		// Exactly one suggestion reached the store, carrying the logged-in user's id and both
		// typed fields unchanged.
		assertEquals(1, server.store().suggests.size());
		JSONObject s = server.store().suggests.get(0);
		assertEquals(me.id, s.getString("user_id"));
		assertEquals("希望增加夜间模式", s.getString("desc"));
		assertEquals("qq 12345", s.getString("contact"));
	}

	@Test
	public void agreementShowsEverySegment() {
		AgreementActivity screen = MyScreens.open(phone, AgreementActivity.class, null);
		// The agreement is loaded into the WebView as HTML data. The shadow keeps the last data
		// passed, which must hold the first section's heading and first item, a later section, and
		// the closing tags.
		String html = shadowOf((WebView) screen.findViewById(R.id.wbv_areement)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>一、总则</h1><ul><li>使用本应用即表示您同意本协议的全部条款。</li>"));
		assertTrue(html.contains("<h1>四、隐私</h1>"));
		assertTrue(html.endsWith("</ul></body></html>"));
	}
}
