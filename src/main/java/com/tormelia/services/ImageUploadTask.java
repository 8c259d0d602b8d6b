/*
 * Runnable that performs one image upload through the service's notifier, passing along the
 * callback that will receive the reply.
 */
package com.tormelia.services;

import com.tormelia.common.image.UploadItem;
import com.tormelia.common.request.JSONCallBack;

final class ImageUploadTask implements Runnable {

	ImageUploadTask(ImageUploadService service,
			String first, String second, UploadItem info,
			String extra, JSONCallBack callback) {
		this.service = service;
		this.first = first;
		this.second = second;
		this.info = info;
		this.extra = extra;
		this.callback = callback;
	}

	public void run() {
		// 10 is Process.THREAD_PRIORITY_BACKGROUND, so the upload runs below normal priority.
		android.os.Process.setThreadPriority(10);
		this.service.notifier.uploadImage(this.first, this.second, this.info, this.extra, this.callback);
	}

	final ImageUploadService service;
	final String first, second;

	final UploadItem info;
	final String extra;
	final JSONCallBack callback;
}
