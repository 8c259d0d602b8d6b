package com.tormelia;

import com.tormelia.account.GuideActivity;
import com.tormelia.account.LoginActivity;
import com.tormelia.stub.device.Phone;
import com.tormelia.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts a fresh app on a phone, with the backend stand-in answering its HTTP. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;
	protected Phone phone;

	@Before
	public void startApp() throws Exception {
		AppState.fresh();
		server = BackendServer.start().useAsProxy();
		phone = new Phone();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in as a user would: from the start (past the guide on a first start), or on the login screen a logout left. */
	protected void login(String number, String password) {
		login(phone, number, password);
	}

	/** Logs out as a user would from the main screen: back on the 我 tab (back on 附近 would exit), then 确定. */
	protected void logout() {
		phone.tab("my");
		phone.back();
		phone.click("button1");
	}

	public static void login(Phone phone, String number, String password) {
		if (!(phone.top() instanceof LoginActivity)) {
			phone.launch();
		}
		phone.waitIdle();
		if (phone.top() instanceof GuideActivity) {
			phone.click("btn_guide_start");
		}
		phone.type("et_phone", number);
		phone.type("et_password", password);
		phone.click("btn_login");
		// the first request of a run can outlast one waitIdle while classes load
		for (int i = 0; i < 8 && phone.top() instanceof LoginActivity; i++) {
			phone.waitIdle();
		}
	}
}
