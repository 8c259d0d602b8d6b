/*
 * Two-level bitmap cache that serves Volley's loader and is also queried directly by ImageLoader.
 * Each instance has its own memory LruCache, while one disk cache in the "images" directory is
 * shared by all instances through a static field. Lookups build a key from width, height and path,
 * then trim and hash it in toKey, so the memory and disk entries for one request share a short
 * key. loadBitmap reads disk first, then decodes a local file and writes the result back, and disk
 * writes run on their own threads. getInstance gives the app-wide instance with a memory cache;
 * create gives one without.
 */
package com.tormelia.storage.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.BitmapUtils;
import com.tormelia.common.util.CacheKeys;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.common.util.ImageUtil;
import com.tormelia.common.util.ValueUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片与本地图片缓存<br>
 * 	 1.支持内存缓存: <b>基于LruCache实现, 最大10M</b><br>
 * 	 2.支持disk缓存: <b>基于DiskLruCache实现, 最大30M</b><br>
 * 	 3.本地图片都通过原图在本地压缩而生成
 * 
 *  @see com.tormelia.storage.image.ImageLoader.ImageCache
 */
public class ImageCache implements com.android.volley.toolbox.ImageLoader.ImageCache {
	
	/** 用内存加快读取 */
	private LruCache<String, Bitmap> memoryCache;
	/** 磁盘缓存, 使用DiskLruCache */
	static DiskLruCache diskCache = null;
	
	/** 异步解析 */
	private ExecutorService executor;

	/** 默认图片 */
	private Bitmap placeholder = null;
	/** 是否启用memoryCache缓存 */
	private boolean useMemory = true;
	
	/** app单例 */
	private static ImageCache instance;
	
	/**
	 * Leaves every cache unset; init must run before any lookup, which getInstance and create both
	 * do.
	 */
	protected ImageCache() {
		
	}
	
	/** 获取APP单例, 必须在BaseApplication中初始化 */
	public static ImageCache getInstance() {
		// Created on first call; clearDisk and release reset it to null, so the next call builds a
		// fresh instance with a new memory cache.
		if(instance == null) {
			BaseApplication app = BaseApplication.getInstance();
			if(app == null) {
				throw new RuntimeException("LruDiskCache必须在BaseApplication中启动!");
			}
			instance = new ImageCache();
			instance.init(app);
		}
		return instance;
	}
	
	/** 按照context创建一个不使用内存缓存的图片缓存类 */
	public static ImageCache create(Context app) {
		ImageCache cache = new ImageCache();
		// Set before init so init skips the memory cache; getFromMemory, loadBitmap, putBitmap and
		// clearMemory check this flag before touching it.
		cache.useMemory = false;
		cache.init(app);
		return cache;
	}
	
	/** 初始化磁盘、内存缓存 */
	private void init(Context app) {
		if(useMemory) {
			// The budget is 10 MB of bitmap bytes, because ImageMemoryCache measures each entry
			// with getByteCount.
			memoryCache = new ImageMemoryCache(this,10*1024*1024);
		}
		// The disk cache is static, so it is opened once and reused by later instances unless it
		// was closed. A failed open leaves it null; saveToDisk then skips writes and openSnapshot
		// retries init.
		if(diskCache == null || diskCache.isClosed()) {
			final File directory = DensityUtils.getDiskCacheDir(app, "images");
			if(!directory.exists()) {
				directory.mkdir();
			}
			try {
				// Uses the app version code as the cache version, one value per entry, and a 30 MB
				// limit; DiskLruCache starts empty when the version changes.
				diskCache = DiskLruCache.open(directory, DensityUtils.getAppVersionCode(app), 1, 30 * 1024 * 1024);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		placeholder = NBSBitmapFactoryInstrumentation.decodeResource(app.getResources(), R.drawable.img_default);
	}
	
	/** 清除内存与磁盘缓存 */
	public void clearDisk() {
		try {
			clearMemory();
			if(diskCache != null) {
				// delete closes the cache and removes its files; the static field stays set but
				// closed, so the next init or openSnapshot reopens it.
				diskCache.delete();
			}
			// Dropping the singleton makes getInstance build a new one on its next call.
			instance = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 清除内存缓存并关闭线程池 */
	public void release(){
		clearMemory();
		if(executor != null) {
			// loadAsync recreates the executor on demand, so a released instance can still queue
			// work.
			executor.shutdown();
			executor = null;
		}
		instance = null;
	}
	
	/** 清除内存缓存 */
	private void clearMemory(){
		if(useMemory && memoryCache != null) {
			memoryCache.evictAll();
		}
	}
	
	/** 异步读取图片, 结果发送到handler */
	public  void loadAsync(Handler handler, String path, int width, int heigth) {
		if(executor == null) {
			// A pool of three threads, made on first use; each call submits one decode task.
			executor = Executors.newFixedThreadPool(3);
		}
		Runnable load = new ImageDecodeTask(this, path, width, heigth, handler);
		// The Thread is used only as a Runnable: the pool calls its run, which runs the task on a
		// pool thread.
		Thread thread = new Thread(load);
		executor.execute(thread);
	}
	
	/** 保存图片到磁盘缓存 */
	Bitmap saveBitmap(Bitmap bitmap, String path, int width, int heigth) {
		// Uses the same key form as the lookups. For width 100, height 80 and "!/a.jpg" the key is
		// "#W100#H80/a.jpg", with the leading "!" removed.
		String key = "#W" + width + "#H" + heigth + path.replaceAll("^!", "");
		String shortKey = toKey(key);
		saveToDisk(shortKey, bitmap);
		return null;
	}
	
	/** 尝试获取内存缓存 */
	Bitmap getFromMemory(String path, int width, int heigth) {
		Bitmap bitmap = null;
		if(useMemory && path != null) {
			String key = "#W" + width + "#H" + heigth + path.replaceAll("^!", "");
			String shortKey = toKey(key);
			bitmap = memoryCache.get(shortKey);
		}
		return bitmap;
	}
	
	/** 非网络路径或磁盘中已缓存时返回true */
	boolean hasCache(String path, int width, int heigth) {
		// Paths that ValueUtil.matches against the http/https/ftp pattern count as remote and need
		// a disk entry. Other paths report true, so callers decode them locally through
		// loadBitmap.
		if(ValueUtil.matches(path, "(http|https|ftp)://")) {
			String key = "#W" + width + "#H" + heigth + path.replaceAll("^!", "");
			DiskLruCache.Snapshot cache = openSnapshot(toKey(key));
			if(cache != null) {
				// The snapshot holds open streams, so it is closed as soon as it proves the entry
				// exists.
				cache.close();
				return true;
			}
			return false;
		}
		return true;
	}
	
	/** 读取磁盘缓存, 没有时解析本地图片 */
	public Bitmap loadBitmap(String path, int width, int heigth) {
		path = BitmapUtils.normalizePath(path);
		final String key = "#W" + width + "#H" + heigth + path;
		final String shortKey = toKey(key);
		Bitmap bitmap = readFromDisk(shortKey);
		if(bitmap == null) {
			AppLog.info("ImageCache", "----parse local file: " + key);
			// A remote path that is missing from disk is not fetched here and gives null.
			if(!ValueUtil.matches(path, "(http|https|ftp)://")) {
				// Zero means no size was given. Width falls back to 1024, height to 1024, and
				// height is capped at width. For example, width 300 and height 0 gives height
				// min(300, 1024) = 300.
				if(width == 0) {
					width = 1024;
				}
				heigth = Math.min(width, heigth == 0 ? 1024 : heigth);
				// decodeFile takes height before width, then the rotation read from the file, then
				// 95.
				bitmap = BitmapUtils.decodeFile(path, heigth, width, 
						ImageUtil.getRotationFromPath(path), 95);
			}
			if(bitmap != null) {
				// Storing the decoded result lets the next call find it in readFromDisk instead of
				// decoding the file again.
				saveToDisk(shortKey, bitmap);
			}
		}
		if(bitmap != null) {
			if(useMemory) {
				// Disk hits and decoded files both go into memory under the short key.
				memoryCache.put(shortKey, bitmap);
			}
		}
		return bitmap;
	}
	
	/** 不从缓存读取, 总是返回null */
	@Override
	public Bitmap getBitmap(String key) {
		// With null here, Volley's get always issues or joins a network request; cached images are
		// served earlier by ImageLoader.display.
		return null;
	}
	
	/** ImageRequest<b>保存返回的图片到cache</b> */
	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		// key is the cache key Volley builds for the request; its scale type part ("#S<n>") is
		// dropped, as the lookups here key by size and url alone.
		String shortKey = toKey(key.replaceFirst("#S\\d+", ""));
		if(useMemory) {
			memoryCache.put(shortKey, bitmap);
		}
		saveToDisk(shortKey, bitmap);
	}
	
	/** 写入磁盘 */
	private void saveToDisk(final String key, Bitmap bitmap) {
		// Each call with a disk cache starts its own thread, and the method returns before the entry is on disk.
		if(diskCache != null) {
			new DiskWriteThread(this, key, bitmap).start();
		}
	}
	
	/** Returns a snapshot of the entry named key, or null if it doesn't exist or is not currently readable. */ 
	private DiskLruCache.Snapshot openSnapshot(String key){
		DiskLruCache.Snapshot ss = null;
		try {
			// Reopens the disk cache through init when it is missing or closed, for example after
			// clearDisk. init also replaces the memory cache with an empty one and decodes the
			// placeholder again.
			if(diskCache == null || diskCache.isClosed()) {
				BaseApplication app = BaseApplication.getInstance();
				if(app != null) {
					init(app);
				}
			}
			if(diskCache != null) {
				ss = diskCache.get(key);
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
			// Index 0 is the single value per entry set when the cache was opened.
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
	
	/** 读取磁盘图片 */
	private Bitmap readFromDisk(String key) {
		return decodeSnapshot(openSnapshot(key));
	}
	
 	/** 生成缓存键 */
	private String toKey(String key) {
		// When "_upt" occurs past position 0, the key is cut from one character before it, then
		// hashed by CacheKeys.generate. For example, "#W1#H1/a.png?_upt=9" becomes "#W1#H1/a.png".
		if(key.indexOf("_upt") > 0) {
			key = key.substring(0, key.indexOf("_upt") - 1);
		}
		return CacheKeys.generate(key);
	}
	
}
