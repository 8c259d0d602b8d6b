/*
 * Composes a text post drawn over a background picture, in a font loaded from the app assets. The
 * background is either a preset key, shown through RandomKeys.hashKey, or a cropped user photo
 * held in imagePaths. After each result defaultBgKey and imagePaths are reset so only one of them
 * takes effect. refreshContent sends a freshly chosen photo to CropImageActivity first, and
 * onActivityResult takes back either a preset key or a crop path.
 */
package com.tormelia.nearby.remd;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.nearby.remd.cropper.CropImageActivity;
import com.tormelia.storage.image.ImageLoader;

/**
 * 发表圈子:文字书法形式
 */
public class RemdWrite2Activity extends RemdBaseActivity {
	private ImageView bgImageView;


	private ImageLoader imageLoader;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		final String TAG = "RemdWrite2Activity";
		AppLog.debug(TAG, "----onCreate");
		writeType = 2;
		setContentView(R.layout.nearby_remd_write2_activity);
		super.onCreate(savedInstanceState);
		// Created before initViews, which uses it to show the random background when not editing.
		imageLoader = ImageLoader.create(app.getRequestQueue());
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		bgImageView = (ImageView) findViewById(R.id.iv_remd_text_bg);
		albumLayout = (LinearLayout) findViewById(R.id.iv_remd_bg_album);
		cameraLayout = (LinearLayout) findViewById(R.id.iv_remd_bg_camera);
		changeLayout = (LinearLayout) findViewById(R.id.iv_remd_bg_change);
		albumLayout.setOnClickListener(this);
		cameraLayout.setOnClickListener(this);
		changeLayout.setOnClickListener(this);
		Typeface fontType = Typeface.createFromAsset(getAssets(), "fonts/fzmwt.ttf");
		textView.setTypeface(fontType);

		if(isEdit) {
			loadDraft();
		} else {
			// Index 0 is kept as the key and index 1 is what gets displayed.
			String[] keyPair = RandomKeys.randomKeyPair();
			defaultBgKey = keyPair[0];
			imageLoader.display(keyPair[1], bgImageView, 0, 0);
		}
	}

	@Override
	protected void refreshContent() {
		// A chosen photo takes priority: it goes to cropping under request 6002 and display waits
		// for the result. Otherwise a preset key wins over a stored path.
		if(SelectionManager.getSelectedPaths()!=null&&SelectionManager.getSelectedPaths().size()>0){
			Intent cropIntent = new Intent(this, CropImageActivity.class);
			cropIntent.putExtra("imgPath",(String) SelectionManager.getSelectedPaths().get(0));
			startActivityForResult(cropIntent, 6002);
			return;
		}else if(!TextUtils.isEmpty(defaultBgKey)) {
			imageLoader.display(RandomKeys.hashKey(defaultBgKey), bgImageView, 0, 0);
		} else if(imagePaths != null && imagePaths.size() > 0){
			imageLoader.display(imagePaths.get(0), bgImageView, 0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 1005:
				if(resultCode == RESULT_OK){
					// This is the same "selectKey" extra that BgPickerActivity returns. Clearing
					// imagePaths and the selection lets refreshContent pick this key next time.
					defaultBgKey = data.getStringExtra("selectKey");
					AppLog.debug("RemdWrite2Activity", "----defaultBg=" + defaultBgKey);
					imageLoader.display(RandomKeys.hashKey(defaultBgKey), bgImageView, 0, 0);
					imagePaths.clear();
					SelectionManager.clear();
				}
			break;
			case 6002:
				if(resultCode == RESULT_OK){
					// Nulling the key makes refreshContent fall through to imagePaths, which now
					// holds only the crop path.
					defaultBgKey = null;
					String cropPath = data.getStringExtra("cropPath");
					AppLog.debug("RemdWrite2Activity", "----cropPath=" + cropPath);
					imageLoader.display(cropPath, bgImageView, 0, 0);
					imagePaths.clear();
					imagePaths.add(cropPath);
				}
				// Cleared on any result, so refreshContent does not send the same photo back to
				// cropping.
				SelectionManager.clear();
				break;
		}

	}
}
