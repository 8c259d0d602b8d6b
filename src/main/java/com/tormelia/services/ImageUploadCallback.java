/*
 * Handles the reply to one image upload for ImageUploadService. Success and error are treated
 * alike: under ImageUploadService.uploadLock, each adds one to the service's skippedCount. Each
 * also caches the URL pair with the upload item and updates the notifier placeholder with the new
 * count and this item's index.
 */
package com.tormelia.services;

import com.tormelia.common.AppLog;
import com.tormelia.common.image.UploadItem;
import com.tormelia.common.request.JSONCallBack;

import org.json.JSONObject;

final class ImageUploadCallback implements JSONCallBack {

	ImageUploadCallback(ImageUploadService service,
			String first, String second, UploadItem uploadInfo, int  index) {
		this.service = service;
		this.first = first;
		this.second = second;
		this.uploadInfo = uploadInfo;
		this.index = index;
	}

	public void error(Exception e) {
		AppLog.error("ImageUploadService",
				"----出错：" + e.getMessage());
		// Holding uploadLock keeps the read-increment-write of skippedCount and the notifier
		// update from interleaving with other uploads' callbacks.
		synchronized (ImageUploadService.uploadLock) {
 
			this.service.skippedCount = Integer
					.valueOf(this.service.skippedCount.intValue() + 1);

			ImageUploadService.uploadCache.cacheUrl(this.first, this.second,
					this.uploadInfo);

			this.service.notifier.setPlaceholder(this.service.uploadTitle,
					this.service.skippedCount.intValue(), this.index);
		}
	}

	public void onSuccess(JSONObject json) {
		AppLog.debug("ImageUploadService", "----成功：" + (json == null ? "已传跳过处理" : json.toString()));
		synchronized (ImageUploadService.uploadLock) {
			this.service.skippedCount = Integer
					.valueOf(this.service.skippedCount.intValue() + 1);

			ImageUploadService.uploadCache.cacheUrl(this.first, this.second,
					this.uploadInfo);
			this.service.notifier.setPlaceholder(this.service.uploadTitle,
					this.service.skippedCount.intValue(), this.index);

		}
	}

	@Override
	public void response(Object data) {
		// The data is cast to JSONObject; a null reply reaches onSuccess and is logged with the
		// skip message.
		onSuccess((JSONObject)data);
	}

	final ImageUploadService service;
	final String first, second;
	 

	final UploadItem uploadInfo;
	final int index;  
}
