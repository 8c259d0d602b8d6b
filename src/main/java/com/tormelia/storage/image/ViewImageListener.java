/*
 * Default ImageListener that puts results into one ImageView and reports progress. It acts only
 * while the view's tag is null or still equals its url, so a view reused for another url ignores
 * late results. Disk results fade in with an alpha animation, while memory results show at once.
 * Network results take the bitmap from the Volley container and fall back to errorRes when it is
 * empty. Errors show placeholderRes, and a resource id of 0 leaves the view as it is.
 */
package com.tormelia.storage.image;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;

final class ViewImageListener implements ImageLoader.ImageListener {	
	
	/**
	 * Shown on errors; ImageLoader.createListener fills it from its errorImageId.
	 */
	final int placeholderRes;
	final ImageView view;
	final ImageLoader.ProgressListener progressListener;
	final String url;
	/**
	 * Shown when a network callback has no bitmap, as in Volley's immediate first call; filled
	 * from emptyImageId.
	 */
	final int errorRes;
	
	ViewImageListener(int placeholderRes, ImageView imageView, ImageLoader.ProgressListener loadlistener, String url, int errorImageId) {
		this.placeholderRes = placeholderRes;
		this.view = imageView;
		this.progressListener = loadlistener;
		this.url = url;
		this.errorRes = errorImageId;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		if(placeholderRes != 0) {
			view.setImageResource(placeholderRes);
		}
		if(progressListener != null){
			progressListener.onProgress(-1);
		}
	}
	
	/**
	 * @param response Holds all information pertaining to the response, or lack thereof.
	 * @param source { 0:disk, 1:memory, 2:未读取到, 3:network } 图片读取方式
	 * @param container 等待异步加载网络, 若需要重读图片方式:response == null ? container.getBitmap() : response
	 */
	@Override
	public void onBitmapLoaded(Bitmap response, int source, com.android.volley.toolbox.ImageLoader.ImageContainer container) {
		// view的tag需与url一致
		if(view.getTag() == null || view.getTag().equals(url)) {
			switch (source) {
				case 0:
					// The animation is loaded from the application context each time a disk result
					// arrives.
					Animation animation = AnimationUtils.loadAnimation(BaseApplication.getInstance().getBaseContext(), R.anim.alphain_in);
					view.startAnimation(animation);
					view.setImageBitmap(response);
					if(progressListener != null){
						progressListener.onProgress(100);
					}
					break;
				case 1:
					view.setImageBitmap(response);
					if(progressListener != null){
						progressListener.onProgress(100);
					}
					break;
				case 2:
					if(view.getTag() == null || view.getTag().equals(url)) {
						// loadWithCallback sends source 2 with a null bitmap, so the view is
						// cleared while progress still reports 100.
						view.setImageBitmap(response);
						if(progressListener != null){
							progressListener.onProgress(100);
						}
					}
					break;
				case 3:
					// For source 3 the response argument is null, so the bitmap comes only from
					// the container.
					Bitmap bitmap = container.getBitmap();
					if(bitmap != null) {
						view.setImageBitmap(bitmap);
						if(progressListener != null){
							progressListener.onProgress(100);
						}
					} else {
						if(errorRes != 0) {
							view.setImageResource(errorRes);
						}
						if(progressListener != null){
							progressListener.onProgress(0);
						}
					}
					break;
			}
		}
	}
}
