/*
 * Logs the user out from a dialog: clears user data through the application object, opens the
 * login screen and finishes MainActivity. The which argument is not checked, so any button it is
 * set on does the same.
 */
package com.tormelia.main;

import android.content.DialogInterface;
import android.content.Intent;

import com.tormelia.account.LoginActivity;

final class LogoutClickListener implements DialogInterface.OnClickListener {
	final MainActivity mainActivity;
	LogoutClickListener(MainActivity mainActivity){
		this.mainActivity = mainActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		mainActivity.app.resetUserData();
		Intent intent = new Intent(mainActivity.context,LoginActivity.class);
		mainActivity.startActivity(intent);
		mainActivity.finish();
	}
}
