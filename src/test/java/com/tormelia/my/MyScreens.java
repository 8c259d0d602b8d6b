package com.tormelia.my;

import android.app.Activity;
import android.content.Intent;

import com.tormelia.stub.device.Phone;

/** Test steps shared by the "me" tests: open a screen of the "me" tab. */
final class MyScreens {
	private MyScreens() {
	}

	/** The "me" screen of that simple name. */
	static Class<? extends Activity> screen(String name) {
		try {
			return Class.forName("com.tormelia.my." + name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static Activity open(Phone phone, String name) {
		return open(phone, screen(name), null);
	}

	/** Opens a screen from the top one for a result, as its callers in the app do; returns it. */
	static <T extends Activity> T open(Phone phone, Class<T> type, Intent extras) {
		Activity from = phone.top();
		from.startActivityForResult(new Intent(from, type).putExtras(extras == null ? new Intent() : extras), 1);
		phone.waitIdle();
		return type.cast(phone.top());
	}
}
