/*
 * Shows the guide layout until its start button is tapped, then records the installed version name
 * under "version" in preferences and moves on to the login screen.
 */
package com.tormelia.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.util.PrefsUtil;

/**
 * 新版本引导页: storing the version shows it once per version, then login follows.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_guide);
		findViewById(R.id.btn_guide_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		PrefsUtil.putString2(this, "version", UpdateManager.getLocalVersionName(this));
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes the guide from the back stack, so Back on the login screen does not
		// return here.
		finish();
	}
}
