/*
 * Drives the app on a Phone against the backend server and checks what the server's store holds
 * afterwards. It covers registration with a chosen country code and a gallery avatar, and the
 * registration screen's dialogs for a missing avatar, a long name and a blank name. It also covers
 * a password reset followed by logins with the old and new passwords, and picking two photos in
 * the chooser. toLogin takes a fresh start to the login screen, and fillRegistration takes the
 * login screen to a filled registration screen.
 */
package com.tormelia.account.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelia.AppTest;
import com.tormelia.account.GuideActivity;
import com.tormelia.account.LoginActivity;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.choosephotos.ChoosePhotosActivity;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.common.image.ImageUrls;
import com.tormelia.storage.image.ImageLoader;
import com.tormelia.main.MainActivity;
import com.tormelia.stub.device.Phone;
import com.tormelia.stub.server.Store;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** Registration from the login screen, password reset, the photo chooser, and the rules of the registration screen. */
public class RegistTest extends AppTest {
	/**
	 * Waits for an AlertDialog to be on screen and returns its message text, trimmed.
	 */
	private String dialogMessage() {
		phone.waitFor(() -> phone.dialog() instanceof AlertDialog);
		return ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString().trim();
	}

	public static void toLogin(Phone phone) {
		phone.launch();
		phone.waitIdle();
		// The guide appears on a first start and is passed so that the login screen is on top.
		if (phone.top() instanceof GuideActivity) {
			phone.click("btn_guide_start");
		}
	}

	/** From the login screen to the filled registration screen (name, sex, birthdate), no avatar yet. */
	public static void fillRegistration(Phone phone, String number, String name) {
		phone.type("et_phone", number);
		phone.type("et_password", "pass1");
		// Registering needs the phone number and password on the login screen, and the next screen
		// is checked before it is filled.
		phone.click("btn_regist");
		assertTrue(phone.top() instanceof RegistCompleteActivity);
		phone.type("et_user_name", name);
		phone.click("lt_regist_female");
		// The birthdate is the picker's own default, confirmed without changing it.
		phone.click("lt_regist_birthdate");
		phone.click("tv_date_pick_done");
	}

	@Test
	public void registerWithAvatarLandsOnMainWithAccountAndAvatarStored() throws Exception {
		// The photo goes into the gallery before launch so that the chooser can list it.
		phone.gallery(Phone.photo("avatar", 0xff3366cc));
		toLogin(phone);
		phone.click("tv_country_code");
		// The search waits until the country list has more than two rows.
		phone.waitFor(() -> {
			android.widget.AdapterView<?> list = phone.top().findViewById(com.tormelia.R.id.lv_group_list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
		});
		phone.type("et_country_search", "riben");
		phone.item("lv_group_list", 1);
		assertEquals("+81", ((TextView) phone.find("tv_country_code")).getText().toString());

		fillRegistration(phone, "13900000001", "小新");
		phone.click("lt_add_avatar");
		phone.click("my_addpic_pic");
		phone.waitIdle();
		phone.click("image");
		phone.click("lt_header_right");
		assertTrue(phone.top() instanceof RegistCompleteActivity);
		phone.click("btn_complete");
		// The avatar upload can finish after the main screen appears, so the wait needs both
		// conditions.
		phone.waitFor(() -> phone.top() instanceof MainActivity && server.store().userByLogin("13900000001").pics.size() > 0);

		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(BaseApplication.getInstance().isLogged());
		Store.User u = server.store().userByLogin("13900000001");
		assertEquals("小新", u.name);
		assertEquals("女", u.sex);
		// The stored country code is 81, without the plus sign shown on screen.
		assertEquals("81", u.cn);
		assertTrue(Store.passwordMatches(u, Store.sha1("pass1")));
		assertEquals(1, u.pics.size());
		Store.Image avatar = server.store().image(u.avatar());
		// The avatar image record is tied to the new user's id.
		assertEquals(u.id, avatar.objId);

		assertTrue(server.crashes().isEmpty());
		// the avatar loads back from the image host by the URL the app builds
		ImageView view = new ImageView(phone.top());
		ImageLoader.create(BaseApplication.getInstance().getRequestQueue()).display(ImageUrls.albumUrl(u.avatar()), view, 0, 0);
		phone.waitFor(() -> view.getDrawable() != null);
		assertEquals(120, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void registrationScreenKeepsItsChecks() throws Exception {
		toLogin(phone);
		fillRegistration(phone, "13900000002", "小明");
		phone.click("btn_complete");
		assertEquals("请上传头像！", dialogMessage());
		phone.click("button1");

		phone.camera(Phone.photo("camera", 0xff33aa66));
		phone.click("lt_add_avatar");
		phone.click("my_addpic_camera");
		RegistCompleteActivity screen = (RegistCompleteActivity) phone.top();
		// A camera shot sets the avatar path directly, so the missing-avatar check no longer
		// applies.
		assertNotNull(screen.avatarPath);

		// This name has eleven characters and is refused as too long.
		phone.type("et_user_name", "一二三四五六七八九十一");
		phone.click("btn_complete");
		assertEquals("用户名过长！", dialogMessage());
		phone.click("button1");
		// Spaces alone count as no name and disable the button.
		phone.type("et_user_name", "  ");
		assertFalse(phone.find("btn_complete").isEnabled());
		phone.click("btn_complete");
		assertEquals("请输入用户名！", dialogMessage());
		assertTrue(phone.top() instanceof RegistCompleteActivity);
		// None of the rejected attempts created an account on the server.
		assertTrue(server.store().users().isEmpty());
	}

	@Test
	public void resetPasswordThenLoginWithTheNewOne() {
		// The account is seeded in the server's store, not registered through the app.
		server.store().addUser("13900000003", "oldpass", "小丽", "女", "1990-02-03");
		toLogin(phone);
		// Only the number is entered on the login screen; the reset screen takes just the new
		// password.
		phone.type("et_phone", "13900000003");
		phone.click("tv_forget_pwd");
		assertTrue(phone.top() instanceof ResetPwdActivity);
		phone.type("et_password", "newpass");
		phone.click("btn_complete");
		phone.waitIdle();
		assertEquals("密码重置成功", dialogMessage());
		phone.click("button1");
		assertTrue(phone.top() instanceof LoginActivity);

		// After the reset the old password is refused, and the new one reaches the main screen.
		phone.type("et_password", "oldpass");
		phone.click("btn_login");
		phone.waitIdle();
		assertEquals("用户名或密码错误", dialogMessage());
		phone.click("button1");
		phone.type("et_password", "newpass");
		phone.click("btn_login");
		phone.waitFor(() -> phone.top() instanceof MainActivity);
		assertTrue(phone.top() instanceof MainActivity);
	}

	@Test
	public void choosingTwoPhotosReturnsBothPaths() throws Exception {
		File first = phone.gallery(Phone.photo("one", 0xffcc3333));
		File second = phone.gallery(Phone.photo("two", 0xff3333cc));
		toLogin(phone);
		SelectionManager.resetMax(9);
		// The chooser opens over the login screen, so finishing it returns there.
		ChoosePhotosActivity.launch(phone.top(), 7);
		phone.settle();
		phone.click("lt_header_title");
		// Bucket row 1 is the Camera album, as the title check confirms.
		phone.item("bucket_list", 1);
		assertEquals("Camera", ((TextView) phone.find("tv_header_title")).getText().toString());
		GridView grid = (GridView) phone.find("gridview");
		grid.getChildAt(0).findViewById(com.tormelia.R.id.image).performClick();
		grid.getChildAt(1).findViewById(com.tormelia.R.id.image).performClick();
		phone.click("lt_header_right");
		assertTrue(phone.top() instanceof LoginActivity);
		// The paths come back with the second photo first; the taps were on grid cells 0 and 1.
		assertEquals(Arrays.asList(second.getPath(), first.getPath()), SelectionManager.getSelectedPaths());
	}
}
