/*
 * Lets the user crop a photo file: onCreate decodes it at a reduced size into the ClipImageLayout,
 * and saveCroppedImage writes the cut as a JPEG in the cache dir. On success, saveCroppedImage
 * returns the file's path as the result; if writing fails, or the photo can't be decoded, the
 * screen closes without one.
 */
package com.tormelia.nearby.remd.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tormelia.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the photo "imgPath" to the 260dp-high frame; returns the cut file as "cropPath".
 */
public class CropImageActivity extends Activity {
	private ClipImageLayout clipLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_remd_crop);
		clipLayout = (ClipImageLayout) findViewById(R.id.clip_image_layout);
		findViewById(R.id.tv_crop_cancel).setOnClickListener(new CropCancelClickListener(this));
		findViewById(R.id.tv_crop_confirm).setOnClickListener(new CropConfirmClickListener(this));
		String path = getIntent().getStringExtra("imgPath");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image's size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Example: a 4000x3000 photo gives 4000 / 1600 = 2, so it is decoded at 2000x1500;
		// anything under 3200 on its longest side stays at 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 1600);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// A missing or undecodable file gives null, and the screen closes without a result.
		if (bitmap == null) {
			finish();
			return;
		}
		clipLayout.setImageBitmap(bitmap);
	}

	/** Runs on a worker thread: writes the cut to a file, then returns it on the main thread. */
	void saveCroppedImage() {
		// The timestamp gives each crop its own file name.
		final File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				clipLayout.getClippedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// The stream is closed even when compress throws.
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure no result is set, so the caller gets RESULT_CANCELED.
			runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				setResult(RESULT_OK, new Intent().putExtra("cropPath", file.getAbsolutePath()));
				finish();
			}
		});
	}
}
