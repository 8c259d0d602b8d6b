package com.tormelia.nearby.remd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.tormelia.R;

/**
 * 发布类型: a panel slides up with the two kinds of post, photos (RemdWrite1Activity) or text on a
 * background (RemdWrite2Activity); a tap outside or back slides it down and closes the screen.
 */
public class RemdTypeActivity extends Activity implements View.OnClickListener {
	View panel;
	boolean closing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_remd_type);
		panel = findViewById(R.id.lt_remd_type_panel);
		findViewById(R.id.lt_remd_type_root).setOnClickListener(this);
		findViewById(R.id.lt_remd_type_photo).setOnClickListener(this);
		findViewById(R.id.lt_remd_type_text).setOnClickListener(this);
		new Handler().post(new ShowAnimRunnable(this, panel));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lt_remd_type_photo:
			startActivity(new Intent(this, RemdWrite1Activity.class)
					.putExtra("choosePhoto", true));
			finish();
			break;
		case R.id.lt_remd_type_text:
			startActivity(new Intent(this, RemdWrite2Activity.class));
			finish();
			break;
		default:
			new Handler().post(new BackPressedRunnable(this));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (closing) return;
		closing = true;
		new Handler().post(new HideAnimRunnable(this, panel));
	}
}
