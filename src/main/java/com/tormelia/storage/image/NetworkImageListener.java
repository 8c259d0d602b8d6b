/*
 * Adapts Volley's image callback to ImageLoader.ImageListener for display. Each response,
 * including Volley's immediate empty one, is forwarded as source 3 with a null bitmap plus the
 * container, so the receiver reads container.getBitmap(). Errors pass through unchanged, and the
 * time since startTime is logged.
 */
package com.tormelia.storage.image;

import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;

final class NetworkImageListener implements com.android.volley.toolbox.ImageLoader.ImageListener {

	final long startTime;
	final ImageLoader owner;
	final ImageLoader.ImageListener listener;

	NetworkImageListener(ImageLoader owner, long time, ImageLoader.ImageListener listener) {
		this.owner = owner;
		this.startTime = time;
		this.listener = listener;
	}

	@Override
	public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
		AppLog.debug("LruImageLoader", "----loadImageView: hit network,time" + (System.currentTimeMillis() - startTime));
		listener.onBitmapLoaded(null, 3, response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		listener.onErrorResponse(error);
	}

}
