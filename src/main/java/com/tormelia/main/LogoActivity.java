/*
 * Splash screen: once the layout is shown, a single message with what 1 is sent at once, without
 * delay, to a Handler whose LogoHandlerCallback picks the next screen.
 */
package com.tormelia.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.tormelia.R;

/**
 * 启动页: LogoHandlerCallback chooses between the guide and login.
 */
public class LogoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_logo);
		new Handler(new LogoHandlerCallback(this)).sendEmptyMessage(1);
	}
}
