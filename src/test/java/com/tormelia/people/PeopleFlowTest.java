/*
 * Runs two registrations through the app's own screens on one emulated phone and checks that the
 * users meet through the stub server. The first user registers at one spot and posts a text share.
 * The second registers about a kilometre away, finds the first in the nearby list, follows them
 * and reads the post in the friend circle. The first user then sees the second among their fans.
 * register must idle the main looper past the position report interval before the server holds a
 * position.
 */
package com.tormelia.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormelia.AppTest;
import com.tormelia.account.register.RegistTest;
import com.tormelia.main.MainActivity;
import com.tormelia.stub.device.Phone;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** From the start: two users made through the app, one finds the other nearby, follows, sees the post, shows among the fans. */
@Config(instrumentedPackages = {"com.tormelia.services.LocationAlarm", "com.tormelia.services.AMapLocationHandler"}) // their once-in-5-minutes report reads the phone's clock
public class PeopleFlowTest extends AppTest {
	/** Registers from the login screen (avatar from the camera); the app reports the device's position within 5 minutes. */
	private void register(String number, String name) throws Exception {
		// The camera is given its photo before the avatar button asks for one.
		RegistTest.fillRegistration(phone, number, name);
		phone.camera(Phone.photo("avatar" + number, 0xff33aa66));
		phone.click("lt_add_avatar");
		phone.click("my_addpic_camera");
		phone.click("btn_complete");
		phone.waitFor(() -> phone.top() instanceof MainActivity);
		// Six minutes of idle time passes the five-minute position report; after that the server
		// must hold a latitude for this login.
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.MINUTES);
		phone.waitFor(() -> server.store().userByLogin(number).lat != null);
		assertNotNull(server.store().userByLogin(number).lat);
	}

	/** The message centre's ⋯ menu item. */
	private void more(String item) {
		phone.tab("message");
		phone.click("lt_header_right");
		phone.click(item);
		phone.waitIdle();
	}

	@Test
	public void oneFindsTheOtherNearbyFollowsSeesThePostAndIsAFan() throws Exception {
		// The two positions differ by 0.01 degrees of latitude at the same longitude. That is
		// about 1.11 km, the distance the nearby list must show.
		phone.setLocation(31.2404, 121.4737, "中国", "上海市", "南京东路");
		RegistTest.toLogin(phone);
		register("13900000021", "阿乙");
		phone.click("lt_header_right2");
		phone.click("lt_remd_type_text");
		phone.type("et_remd_content", "外滩的夜景");
		phone.click("lt_header_right");
		phone.waitIdle();
		phone.back();
		logout();

		phone.setLocation(31.2304, 121.4737, "中国", "上海市", "人民广场");
		register("13900000022", "阿甲");
		more("msg_more_near");
		assertTrue(phone.texts().toString(), phone.texts().contains("阿乙") && phone.texts().contains("1.11km"));
		// Row 1 of the nearby list opens the first user's space, where the follow button is.
		phone.item("list", 1);
		assertTrue(phone.texts().contains("阿乙"));
		phone.click("lt_add_fellow");
		phone.waitIdle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		phone.back();
		phone.back();
		more("msg_more_circle");
		assertTrue(phone.texts().toString(), phone.texts().contains("外滩的夜景"));
		phone.back();
		logout();

		login("13900000021", "pass1");
		phone.tab("my");
		phone.item("list", 1);
		phone.waitIdle();
		// space_fans opens the fans list from the logged-in user's own space.
		phone.click("space_fans");
		phone.waitIdle();
		assertTrue(phone.texts().toString(), phone.texts().contains("阿甲"));
	}
}
