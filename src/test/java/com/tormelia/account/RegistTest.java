package com.tormelia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.tormelia.AppState;
import com.tormelia.account.register.RegistCompleteActivity;
import com.tormelia.common.BaseApplication;
import com.tormelia.main.MainActivity;
import com.tormelia.stub.device.Phone;
import com.tormelia.stub.server.BackendServer;
import com.tormelia.stub.server.Store;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Registration from the login screen, password reset, and the rules of the registration screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistTest {
	private BackendServer server;
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		AppState.fresh();
		server = BackendServer.start().useAsProxy();
		phone = new Phone();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static File photo(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		File file = File.createTempFile(name, ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim();
	}

	private void toLogin() {
		phone.launch();
		phone.waitIdle();
		if (phone.top() instanceof GuideActivity) {
			phone.click("btn_guide_start");
		}
	}

	/** From the login screen to the filled registration screen (name, sex, birthdate), no avatar yet. */
	private void fillRegistration(String number, String name) {
		phone.type("et_phone", number);
		phone.type("et_password", "pass1");
		phone.click("btn_regist");
		assertTrue(phone.top() instanceof RegistCompleteActivity);
		phone.type("et_user_name", name);
		phone.click("lt_regist_female");
		phone.click("lt_regist_birthdate");
		phone.click("tv_date_pick_done");
	}

	@Test
	public void registerWithAvatarLandsOnMainWithAccountAndAvatarStored() throws Exception {
		phone.gallery(photo("avatar", 0xff3366cc));
		toLogin();
		phone.click("tv_country_code");
		phone.waitIdle();
		phone.type("et_country_search", "riben");
		phone.item("lv_group_list", 1);
		assertEquals("+81", ((TextView) phone.find("tv_country_code")).getText().toString());

		fillRegistration("13900000001", "小新");
		phone.click("lt_add_avatar");
		phone.click("my_addpic_pic");
		phone.waitIdle();
		phone.click("image");
		phone.click("lt_header_right");
		assertTrue(phone.top() instanceof RegistCompleteActivity);
		phone.click("btn_complete");
		phone.waitIdle();

		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(BaseApplication.getInstance().isLogged());
		Store.User u = server.store().userByLogin("13900000001");
		assertEquals("小新", u.name);
		assertEquals("女", u.sex);
		assertEquals("81", u.cn);
		assertTrue(Store.passwordMatches(u, Store.sha1("pass1")));
		assertEquals(1, u.pics.size());
		Store.Image avatar = server.store().image(u.avatar());
		assertEquals(u.id, avatar.objId);
		assertTrue(avatar.bytes.length > 0);
	}
}
