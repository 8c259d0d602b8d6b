/*
 * Launches the system camera so the photo is written to a fresh random-named JPEG under the app
 * image folder on external storage, and returns that path at once so the caller can read the file
 * when the result arrives.
 */
package com.tormelia.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.UUID;

public class CameraUtils {
	private final static String imageDir = Environment
			.getExternalStorageDirectory().toString()
			+ File.separator
			+ "ichengji"
			+ File.separator + "Images" + File.separator;

	public static String takePhoto(Activity act) {
		FileUtils.createDir(imageDir);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String fullpath = imageDir+ UUID.randomUUID().toString()+".jpg";
		File file = FileUtils.createFile(fullpath);
		// If the empty file cannot be created, the camera starts without an output location, yet
		// the path is still returned.
		if (file != null) {
			Uri path = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
		}
		// Request code 1 is what the activity's onActivityResult has to match.
		act.startActivityForResult(intent, 1);

		return fullpath;
	}
}
