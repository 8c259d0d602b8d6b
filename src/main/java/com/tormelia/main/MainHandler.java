/*
 * For message code 1, runs MainActivity.updateMessages on the thread of this handler's looper;
 * every other code is ignored.
 */
package com.tormelia.main;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
	final MainActivity mainActivity;
	MainHandler(MainActivity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 1:
			mainActivity.updateMessages();
			break;
		default:
			break;
		}

	}
}
