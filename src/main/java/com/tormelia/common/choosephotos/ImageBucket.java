/*
 * Holds one album: display name, image count, the images, and a selected flag for the popup
 * marker. toString lists the images too and is used in debug logs.
 */
package com.tormelia.common.choosephotos;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public boolean selected;
	public String bucketId;
	public List<ImageItem> images;

	public String toString() {
		return new StringBuilder().append("{").append("bucketId:")
				.append(bucketId).append(",").append("bucketName:")
				.append(bucketName).append(",").append("count:").append(count)
				.append(",").append("imageList:[").append(images).append("]")
				.append("}").toString();
	}
}
