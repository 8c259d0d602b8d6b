/*
 * Reads every image row from the device's external media store, groups the rows by bucket id into
 * ImageBucket objects, and adds one extra bucket under the key "all" that holds every image.
 * getInstance creates a single shared helper on first call and binds it to the application's
 * ContentResolver. getBuckets runs loadImages on first use or when refresh is true, then returns a
 * list with the all-images bucket first. bucketMap is the state the two methods share, and it is
 * rebuilt from scratch on each load.
 */
package com.tormelia.common.choosephotos;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumHelper {

	final String tag = "AlbumHelper";
	ContentResolver resolver;

	private static AlbumHelper instance;

	// 图片集列表：以bucket_id为key
	HashMap<String, ImageBucket> bucketMap = new HashMap<String, ImageBucket>();

	private AlbumHelper() {
	}

	/**
	 * The instance is created on the first call only. That call throws a RuntimeException when
	 * BaseApplication has no instance yet, so it must run after the application object exists.
	 */
	public static AlbumHelper getInstance() {
		if (instance == null) {
			
			Context context = BaseApplication.getInstance();
			if (context == null) {
				throw new RuntimeException("AlbumHelper必须在BaseApplication中启动!");
			}
			instance = new AlbumHelper();
			instance.resolver = context.getContentResolver();
		}
		return instance;
	}

	/**
	 * 是否已加载过图片
	 */
	boolean loaded = false;

	/**
	 * 从媒体库读取图片并按相册分组
	 */
	private void loadImages() {
		// Start time for the elapsed-milliseconds log at the end of the load.
		final long st = System.currentTimeMillis();
		final String[] cols = {
				Media._ID,
				Media.BUCKET_ID,
				Media.BUCKET_DISPLAY_NAME,
				Media.PICASA_ID,			
				Media.DATA,
				Media.DISPLAY_NAME,
				Media.TITLE,
				Media.SIZE,
				Media.DATE_ADDED,
				Media.ORIENTATION
				};
		AppLog.d(tag, "cur cur.getCount cr=" + resolver);
		// Rows come newest first by DATE_ADDED. Items are appended in cursor order, so each bucket
		// and the all bucket list images in descending add date.
		final Cursor cur = resolver.query(Media.EXTERNAL_CONTENT_URI, cols,
				null, null, Media.DATE_ADDED + " DESC");
		// The map is emptied before reading, so a reload drops buckets whose images are gone. The
		// "all" entry is re-added only when the cursor has rows, so an empty media store leaves
		// the map empty.
		bucketMap.clear();
		AppLog.d(tag, "cur cur.getCount=" + cur.getCount());
		if (cur.moveToFirst()) {
			int id = cur.getColumnIndexOrThrow(Media._ID);
			int path = cur.getColumnIndexOrThrow(Media.DATA);
			int name = cur.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int title = cur.getColumnIndexOrThrow(Media.TITLE);
			int size = cur.getColumnIndexOrThrow(Media.SIZE);
			int bucketName = cur
					.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int bucketId = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
			int orientation = cur.getColumnIndexOrThrow(Media.ORIENTATION);
			int picasa = cur.getColumnIndexOrThrow(Media.PICASA_ID);

			int total = cur.getCount();
			final List<ImageItem> allImages = new ArrayList<ImageItem>();
			final ImageBucket allBucket = new ImageBucket();
			allBucket.images = allImages;
			allBucket.bucketName = "所有图片";
			do {
				String strId = cur.getString(id);
				String strPath = cur.getString(path);
				String strBucketName = cur.getString(bucketName);
				String strBucketId = cur.getString(bucketId);
				Integer orientationId = cur.getInt(orientation);
				String strName = cur.getString(name);
				String strTitle = cur.getString(title);
				String strSize = cur.getString(size);
				String picasaId = cur.getString(picasa);

				// The first row seen for a bucket id creates the bucket with that row's name.
				// Later rows only bump the count and append. Example: rows with bucket ids A, B, A
				// give A a count of 2, B a count of 1, and the all bucket 3 images.
				ImageBucket thumbItem = bucketMap.get(strBucketId);
				if (thumbItem == null) {
					thumbItem = new ImageBucket();
					bucketMap.put(strBucketId, thumbItem);
					thumbItem.images = new ArrayList<ImageItem>();
					thumbItem.bucketName = strBucketName;
				}
				thumbItem.count++;
				final ImageItem imageItem = new ImageItem();
				imageItem.id = strId;

				imageItem.imagePath = strPath;
				imageItem.orientation = orientationId;
				AppLog.d(tag,
						"----get image from bucket [" + strBucketId + "]["
								+ strBucketName + "]:\n" + imageItem);
				thumbItem.images.add(imageItem);
				allImages.add(imageItem);

			} while (cur.moveToNext());
			// The all bucket's count is taken from its list size. It is marked selected so it
			// shows as the active album when the popup first opens.
			allBucket.count = allImages.size();
			allBucket.selected = true;
			// "all" shares the map with real bucket ids, and getBuckets finds the extra bucket by
			// this key.
			bucketMap.put("all", allBucket);
		}
		cur.close();
		loaded = true;
		AppLog.d(tag, "use time: " + (System.currentTimeMillis() - st) + " ms");
	}

	/**
	 * 得到图片集，第一个为包含所有图片的集合
	 * 
	 * @param refresh 是否重新读取媒体库
	 */
	public List<ImageBucket> getBuckets(boolean refresh) {
		// The media store is read again when refresh is true or when nothing has been loaded yet;
		// otherwise the cached map is reused.
		if (refresh || (!refresh && !loaded)) {
			loadImages();
		}
		final List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
		// The all-images bucket, when there is one, is put at index 0. The other buckets follow in
		// HashMap iteration order, which is not fixed.
		if (bucketMap.containsKey("all")) {
			tmpList.add(0, bucketMap.get("all"));
		}
		// The all bucket is taken out so values() does not add it a second time, then put back so
		// later calls still find it.
		final ImageBucket allBucket = bucketMap.remove("all");
		tmpList.addAll(bucketMap.values());
		if (allBucket != null) {
			bucketMap.put("all", allBucket);
		}
		return tmpList;
	}
}
