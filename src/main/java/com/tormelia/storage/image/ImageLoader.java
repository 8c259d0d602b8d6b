/*
 * Front end that views call to show images. display tries the memory cache, then the disk cache or
 * a local decode, and only then a Volley network request. It reports through ImageListener with a
 * source code: 0 disk, 1 memory, 2 not found, 3 network. The memory and disk steps run
 * synchronously on the calling thread. The two create factories choose either the app-wide
 * ImageCache or a per-context one without memory. createListener tags the view with its url so
 * ViewImageListener ignores results meant for a reused view.
 */
package com.tormelia.storage.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;

/**
 * @Description : 手机端图片三级缓存,支持线程池<br>
 * 	 1.支持内存缓存: 基于LruCache实现, 最大10M<br>
 * 	 2.支持disk缓存: 基于DiskLruCache实现, 最大30M<br>
 * 	 3.所有图片都通过网络/其他异步方式获取原图, 之后压缩保存使用<br>
 *  @see {@linkplain #create(RequestQueue)}
 */
public class ImageLoader {

    /**
     * ViewImageListener reports 100 on success, 0 when a network callback has no bitmap, and -1 on
     * error.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    /** @Description : 图片加载回调接口 */
	public interface ImageListener extends Response.ErrorListener {
		/**
		 * @param response Holds all information pertaining to the response, or lack thereof.
		 * @param source { 0:disk, 1:memory, 2:未读取到, 3:network } 图片读取方式
		 * @param container 等待异步加载网络, 若需要重读图片方式:response == null ? container.getBitmap() : response
		 */
		public void onBitmapLoaded(Bitmap response, int source, com.android.volley.toolbox.ImageLoader.ImageContainer container);
		
		@Override
		public void onErrorResponse(VolleyError error);
	}
	
	/**
	 * Built over imageCache, so Volley hands finished network bitmaps to ImageCache.putBitmap.
	 */
	com.android.volley.toolbox.ImageLoader volleyLoader;
	ImageCache imageCache;
	
	private ImageLoader(){
		
	}
	
	/** 通过context定义一个磁盘缓存类 */
	public static ImageLoader create(Context context, RequestQueue queue) {
		ImageLoader loader = new ImageLoader();
		// This cache has no memory layer, so display with this loader goes to disk, a local decode
		// or the network on each call.
		loader.imageCache = ImageCache.create(context);
		loader.volleyLoader = new com.android.volley.toolbox.ImageLoader(queue,loader.imageCache );
		return loader;
	}
	
	/** 使用APP默认目录的缓存管理实例 */
	public static ImageLoader create(RequestQueue queue) {
		ImageLoader loader = new ImageLoader();
		loader.imageCache = ImageCache.getInstance();
		loader.volleyLoader = new com.android.volley.toolbox.ImageLoader(queue, loader.imageCache);
		return loader;
	}
	
	/** 设置图片, 放置url错误时使用resId, 返回true表示需读取网络 */
	public boolean display(String url, ImageView imageView, ImageListener resListener, 
			int sizeImage, int resId) {
		return display(url, imageView, resListener, sizeImage, sizeImage, resId);
	}
	
	/** 使用默认监听器, url错误时使用resId */
	public boolean display(String url, ImageView imageView, int sizeImage, int resId) {
		ImageListener listener = createListener(imageView, url, resId, resId);
		return display(url, imageView, listener, sizeImage, sizeImage, resId);
	}
	
	/** 设置头像 */
	public boolean displayAvatar(String url, ImageView imageView, int size, String gender) {
		// Any gender other than exactly "女", including null, gets the male avatar.
		int resId = "女".equals(gender) ? R.drawable.avatar_female : R.drawable.avatar_man;
		ImageListener listener = createListener(imageView, url, resId, resId);
		return display(url, imageView, listener, size, size, resId);
	}
	
	public static ImageListener createListener(ImageView imageView, String url, int defres, int errres) {
		return createListener(imageView, url, defres, errres, null);
	}
	
	/** 创建图片监听器(更新progress)*/
	public static ImageListener createListener(ImageView imageView, String url, int emptyImageId, 
											   int errorImageId, ProgressListener loadlistener) {
		// The tag must be set before loading so ViewImageListener can match results to this url; a
		// later call for another url replaces it.
		imageView.setTag(url);
		// errorImageId becomes the listener's placeholderRes, shown on error, and emptyImageId
		// becomes its errorRes, shown when a network result has no bitmap.
		return new ViewImageListener(errorImageId, imageView, loadlistener, url, emptyImageId);
	}
	
	/** 返回true:表示需异步读取网络数据 */
	public boolean display(String url, ImageView imageView, ImageListener resListener, 
			int width, int height, int resId) {
		// For an empty url, the resId image is set and the listener gets an error, with no network
		// call.
		if(ValueUtil.isEmpty(url)){
			AppLog.error("LruImageLoader", "loadImageView 图片url空");
			imageView.setImageResource(resId);
			resListener.onErrorResponse(new VolleyError("空链接"));
			return false;
		}
		Bitmap bitmap = imageCache.getFromMemory(url, width, height);
		if(bitmap != null){
			AppLog.debug("LruImageLoader", "----loadImageView: hit mem:\n" + url);
			resListener.onBitmapLoaded(bitmap, 1, null);
			return false;
		}
		// For a non-remote url this is true, so the local file is decoded here on the caller's
		// thread. The result may be null and is still passed with source 0.
		if(imageCache.hasCache(url, width, height)) {
			AppLog.debug("LruImageLoader", "----loadImageView: hit disk:\n" + url);
			bitmap = imageCache.loadBitmap(url, width, height);
			resListener.onBitmapLoaded(bitmap, 0, null);
			return false;
		}
		// 异步加载网络图片
		AppLog.debug("LruImageLoader", "----loadImageView: hit network:\n" + url);
		// The start time lets NetworkImageListener log how long the request took.
		final long time = System.currentTimeMillis();
		com.android.volley.toolbox.ImageLoader.ImageListener listener = new NetworkImageListener(this, time, resListener);
		// Volley first calls the listener at once with an empty container, then again with the
		// bitmap once the request succeeds.
		volleyLoader.get(url, listener, width, height);
		return true;
	}
	
	/** 尝试提前读取图片 */
	public void prefetch(String url, int width, int height){
		if(ValueUtil.isEmpty(url)){
			return;
		}
		Bitmap bitmap = imageCache.getFromMemory(url, width, height);
		if(bitmap != null){
			AppLog.debug("LruImageLoader", "----loadImageView: hit mem:\n" + url);
			return;
		}
		if(imageCache.hasCache(url, width, height)) {
			// Disk hits and local files are decoded on the pool. The only lasting effect is the
			// memory-cache entry, because LoadHandler just logs.
			LoadHandler handler = new LoadHandler(this, url);
			imageCache.loadAsync(handler, url, width, height);
			return;
		}
		// 异步加载网络图片
		AppLog.debug("LruImageLoader", "----loadImageView: hit network:\n" + url);
		// This fetch only warms the cache: Volley stores the response through putBitmap, and the
		// listener ignores the callbacks.
		com.android.volley.toolbox.ImageLoader.ImageListener listener = new NoOpImageListener(this);
		volleyLoader.get(url, listener, width, height);
	}
	
	/** 尝试图片读取, 未读取到时回调
	 * onBitmapLoaded(null, 2, null) */
	public void loadWithCallback(String url, int width, int height, ImageListener listener){
		if(!ValueUtil.isEmpty(url)){
			Bitmap bitmap = imageCache.getFromMemory(url, width, height);
			if(bitmap != null){
				AppLog.debug("LruImageLoader", "----loadImageView: hit mem:\n" + url);
				listener.onBitmapLoaded(bitmap, 1, null);
				return;
			}
			// Unlike display, this also calls loadBitmap for remote urls; a remote url missing on
			// disk gives null and falls through to source 2.
			bitmap = imageCache.loadBitmap(url, width, height);
			if(bitmap != null) {
				AppLog.debug("LruImageLoader", "----loadImageView: hit disk:\n" + url);
				listener.onBitmapLoaded(bitmap, 0, null);
				return;
			}
		}
		listener.onBitmapLoaded(null, 2, null);
	}
	
	/** 保存Bitmap到缓存 */
	public void saveCache(Bitmap bitmap, String url, int width, int heigth) {
		// Stored under the same size-and-path key that getFromMemory and hasCache build; the disk
		// write happens on a background thread.
		imageCache.saveBitmap(bitmap, url, width, heigth);
	}
	
	public static void saveToGallery(Context context, Bitmap bitmap, String fileName) {
		SaveImageThread thread = new SaveImageThread(fileName, bitmap, context);
		AppLog.debug("LruImageLoader", "MAIN: start downloadImg thread");
		thread.start();
		// The toast appears as soon as the thread starts, without waiting for the write.
		ToastUtil.showToast(context, "图片保存成功：/examplecorp/exampleapp/");
	}
	
	public Bitmap getFromMemory(String imageUrl, int width, int height) {
		return imageCache.getFromMemory(imageUrl, width, height);
	}
	
}
