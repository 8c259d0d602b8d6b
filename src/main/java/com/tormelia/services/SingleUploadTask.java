/*
 * Runnable that hands two strings and two lists to ImageSingleUploadService.uploadImages on a
 * thread at background priority.
 */
package com.tormelia.services;

import java.util.List;

final class SingleUploadTask implements Runnable {

	SingleUploadTask(ImageSingleUploadService service,
			String first, String second, List<String> firstList, List<String> sizes) {
		this.service = service;
		this.first = first;
		this.second = second;
		this.firstList = firstList;
		// The second list arrives as sizes and is stored as secondList.
		this.secondList = sizes;
	}

	public void run() {
		android.os.Process.setThreadPriority(10);
		this.service.uploadImages(this.first, this.second, this.firstList , this.secondList);
	}

	final ImageSingleUploadService service;
	final String first, second;
	final List<String> firstList, secondList;
}
