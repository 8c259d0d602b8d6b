/*
 * When the splash screen gets message 1, this callback sends it to the guide after a delay or to
 * login at once. It compares the "version" preference (default "0" when nothing is saved) with
 * UpdateManager.getLocalVersionName.
 */
package com.tormelia.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormelia.account.LoginActivity;
import com.tormelia.account.UpdateManager;
import com.tormelia.common.util.PrefsUtil;

final class LogoHandlerCallback implements Handler.Callback {
	final LogoActivity logoActivity;

	LogoHandlerCallback(LogoActivity activity) {
		logoActivity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String localVersion = PrefsUtil.getString2(logoActivity, "version", "0");
			String netVersion = UpdateManager.getLocalVersionName(logoActivity);
			// a changed version shows the guide first, otherwise go straight to login
			if (!localVersion.equals(netVersion)) {
				// The new Handler posts to the looper of the thread running this callback, and the
				// guide opens 2000 ms later.
				new Handler().postDelayed(new GuideRunnable(LogoHandlerCallback.this), 2000);
			} else {
				Intent localIntent2 = new Intent();
				localIntent2.setClass(logoActivity, LoginActivity.class);
				logoActivity.startActivity(localIntent2);
				logoActivity.finish();
			}
			break;
		default:
			break;
		}
		// Returning false lets the owning Handler's own handleMessage run as well.
		return false;
	}
}
