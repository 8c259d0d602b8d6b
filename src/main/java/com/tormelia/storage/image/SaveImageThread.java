/*
 * Writes a bitmap as a JPEG at quality 100 into a fixed folder under external storage, on its own
 * thread. It creates the folder when missing, then has FileUtils.scanMediaFile register the file.
 * FileOutputStream truncates any existing file of that name, and I/O errors are only printed.
 */
package com.tormelia.storage.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.tormelia.common.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class SaveImageThread extends Thread {
	
	final String fileName;
	final Bitmap bitmap;
	final Context context;
	
	SaveImageThread(String fileName, Bitmap bitmap, Context context) {
		this.fileName = fileName;
		this.bitmap = bitmap;
		this.context = context;
	}
	
	@Override
	public void run() {
		try {
			String path = Environment.getExternalStorageDirectory() + "/examplecorp/exampleapp/";
			File pathFile = new File(path);
			if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
			path = path + fileName;
			File file = new File(path);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
			} finally {
				// Closed in finally so the file handle is released even if compress or flush
				// throws.
				bos.close();
			}
			FileUtils.scanMediaFile(context, path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
