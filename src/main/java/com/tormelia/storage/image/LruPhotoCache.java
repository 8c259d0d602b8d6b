/*
 * Caches scaled, rotated local photos in a 20 MB memory LruCache and a 40 MB disk cache under
 * "photos", both static and set up by a lazily created singleton. loadPhoto serves memory hits
 * synchronously. Otherwise it calls the placeholder callback and queues a PhotoLoadTask, which
 * runs loadBitmap and returns the bitmap to the callback through PhotoCallbackHandler. loadBitmap
 * reads the disk entry, or compresses the file, writes those bytes and decodes them, then puts the
 * result in memory. Disk access, memory puts and release all lock on the class object.
 */
package com.tormelia.storage.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.common.util.CacheKeys;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缓存本地图片, 支持旋转<br>
 * 	 1.支持内存缓存: 基于LruCache实现, 最大20M<br>
 * 	 2.支持disk缓存: 基于DiskLruCache实现, 最大40M<br>
 * 	 3.所有图片都通过原图在本地压缩而生成
 */
public class LruPhotoCache {

	/**@Description : 读取图片异步回调*/
	public interface BitmapCallback {
		/**
		 * Called with null for the placeholder, and with the loaded bitmap from the handler, which
		 * may also be null.
		 */
		void onLoaded(Bitmap bitmap);
	}
	
	/** 用内存加快读取 */
	private static LruCache<String, Bitmap> memoryCache;
	/** 磁盘缓存, 使用DiskLruCache */
	private static DiskLruCache diskCache = null;
	/** 异步读取 */
	private ExecutorService executor;
	
	private static LruPhotoCache instance;

	private LruPhotoCache() {
		
	}
	
	/**
	 * @param path 本地照片绝对路径
	 * @param width 宽度(为0时取1024)
	 * @param heigth 高度(为0时取1024)
	 * @param orientation 照片方向, 为null时从文件读取
	 * @param callback 读取完成时回调
	 * @param placeHolder 图片暂未读取到时,使用该回调占位
	 * @return boolean 是否需要在本地读取图片, true启动了读取图片
	 */
	public static boolean loadPhoto(String path, int width, int heigth, Integer orientation,
			BitmapCallback callback, BitmapCallback placeHolder) {
		// Builds the caches on first call; BaseApplication must already exist, or getInstance
		// throws.
		return getInstance().loadAsync(path, width, heigth, orientation, callback, placeHolder);
	}
	
	/** 释放资源 */
	public static void close() {
		// Goes through getInstance, so it opens the caches if they are absent before clearing
		// them.
		getInstance().release();
	}
	
	/** 清理缓存 */
	private void release(){
		// The class lock keeps disk reads, writes and memory puts from running during teardown.
		// Afterwards all statics are null, and the next getInstance reopens them.
		synchronized (LruPhotoCache.class) {
			try {
				if(executor != null) {
					executor.shutdown();
					executor = null;
				}
				if(memoryCache != null) {
					memoryCache.evictAll();
				}
				if(diskCache != null) {
					// delete removes all cached photo files, so close discards the disk cache, not
					// only memory.
					diskCache.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			instance = null;
			memoryCache = null;
			diskCache = null;
		}
	}
	
	/** 实例化Lru disk cache */
	private static LruPhotoCache getInstance() {
		if(instance == null) {
			BaseApplication app = BaseApplication.getInstance();
			if(app == null) {
				throw new RuntimeException("LruDiskCache必须在BaseApplication中启动!");
			}
			instance = new LruPhotoCache();
			instance.init(app);
		}
		return instance;
	}
	
	/** 初始化磁盘、内存缓存 */
	private void init(Context app) {
		// The statics outlive instances, so they are made only when null: on first use or after
		// release.
		if(memoryCache == null) {
			memoryCache = new PhotoMemoryCache(this, 20*1024*1024);
		}
		if(diskCache == null) {
			final File directory = DensityUtils.getDiskCacheDir(app, "photos");
			if(!directory.exists()) {
				directory.mkdir();
			}
			try {
				// Uses the app version code and one value per entry. If the open fails, diskCache
				// stays null and later reads and writes skip the disk.
				diskCache = DiskLruCache.open(directory, DensityUtils.getAppVersionCode(app), 1, 40 * 1024 * 1024);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 获取缓存中图片, 无缓存异步读取 */
	private boolean loadAsync(String path, int width, int heigth, Integer orientation, 
			BitmapCallback callback, BitmapCallback placeHolder) {
		if(executor == null) {
			// A pool of three threads, created on first use.
			executor = Executors.newFixedThreadPool(3);
		}
		// Lowercase "#w"/"#h" keeps these keys apart from ImageCache's. Orientation is not in the
		// key, so one path and size share an entry whatever orientation is passed.
		String key = "#w" + width + "#h" + heigth + path;
		Bitmap bitmap = getFromMemory(key);
		boolean isAsync = true;
		if(bitmap != null) {
			// On a memory hit the callback runs synchronously on the caller's thread, and false is
			// returned.
			callback.onLoaded(bitmap);
			AppLog.debug("LruPhotoCache", "----LocalPhotoCache:hit mem\n" + key );
			isAsync = false;
		} else {
			AppLog.debug("LruPhotoCache", "----LocalPhotoCache:hit disk\n" + key );
			if(placeHolder != null) {
				// The placeholder gets null before the task is queued, so callers can show a
				// temporary image meanwhile.
				placeHolder.onLoaded(null);
			}
			// Created on the caller's thread, so the handler binds to that thread's Looper and the
			// callback runs there.
			Handler handler = new PhotoCallbackHandler(this, callback);
			Thread reader = new Thread(new PhotoLoadTask(this, path, width, heigth, orientation, handler));
			executor.execute(reader);
		}
		return isAsync;
	}
	
	/** 将string key转换为short key后读取内存缓存 */
	private Bitmap getFromMemory(String key) {
		return memoryCache.get(toKey(key));
	}
	
	/** 创建bitmap并放入内存缓存 */
	Bitmap loadBitmap(String path, int width, int heigth, Integer orientation) {
		final String key = "#w" + width + "#h" + heigth + path;
		final String shortKey = toKey(key);
		Bitmap bitmap = readFromDisk(shortKey);
		if(bitmap == null) {
			AppLog.info("LruPhotoCache", "----LocalPhotoCache: save to local\n: " + key);
			// The leading "!" is stripped only for the file path; the cache key keeps it.
			if(path.startsWith("!")) {
				path = path.replaceAll("^!", "");
			}
			if(width == 0) {
				width = 1024;
			}
			// Zero sizes fall back to 1024 and height is capped at width. For example, width 0 and
			// height 2000 gives width 1024 and height min(1024, 1024) = 1024.
			heigth = Math.min(width, heigth == 0 ? 1024 : heigth);
			// A null orientation reads the rotation from the file; otherwise
			// rotationFromOrientation converts it. Height is passed before width.
			BitmapUtils.DecodedBitmap decode = BitmapUtils.compressFile(path, heigth, width, 
					orientation != null ? ImageUtil.rotationFromOrientation(orientation) : 
						ImageUtil.getRotationFromPath(path), 95);
			if(decode != null) {
				byte[] data = decode.bytes;
				// The compressed bytes go to disk unchanged, and the bitmap is decoded from those
				// same bytes, so memory and disk hold the same image.
				writeToDisk(shortKey, data);
				bitmap = BitmapUtils.decodeBytes(data);
			}
		}
		synchronized (LruPhotoCache.class) {
			// memoryCache is checked under the lock because release can set it to null while a
			// decode is running.
			if(bitmap != null && memoryCache != null) {
				memoryCache.put(shortKey, bitmap);
			}
		}
		return bitmap;
	}
	
	/** 写入磁盘 */
	private void writeToDisk(final String key, byte[] data) {
		try {
			synchronized (LruPhotoCache.class) {
				// edit returns null while another editor holds this key, and the write is then
				// skipped.
				DiskLruCache.Editor edit = diskCache != null ? diskCache.edit(key) : null;
				if(edit != null) {
					try {
						OutputStream output = edit.newOutputStream(0);
						try {
							output.write(data);
						} finally {
							output.close();
						}
						edit.commit();
					} finally {
						// Discards the partial entry if write, close or commit threw; after a
						// successful commit it has no effect.
						edit.abortUnlessCommitted();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private DiskLruCache.Snapshot openSnapshot(String key) {
		DiskLruCache.Snapshot ss = null;
		try {
			synchronized (LruPhotoCache.class) {
				// Uses the same class lock as writes and release, so the cache cannot be deleted
				// during get.
				ss = diskCache != null ? diskCache.get(key) : null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ss;
	}
	
	/** 读取snapshot */
	private Bitmap decodeSnapshot(DiskLruCache.Snapshot ss) {
		Bitmap bitmap = null;
		if(ss != null) {
			InputStream in = ss.getInputStream(0);
			if (in != null) {
				try {
					bitmap = NBSBitmapFactoryInstrumentation.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/** 读取磁盘缓存 */
	private Bitmap readFromDisk(String key) {
		return decodeSnapshot(openSnapshot(key));
	}
	
 	/** 生成缓存键 */
	private String toKey(String key) {
		// Same trimming as ImageCache.toKey: from one character before the first "_upt" onward,
		// then hashed by CacheKeys.
		if(key.indexOf("_upt") > 0) {
			key = key.substring(0, key.indexOf("_upt") - 1);
		}
		return CacheKeys.generate(key);
	}
}
