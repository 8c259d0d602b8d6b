/*
 * Volley listener for prefetch that ignores both callbacks; the request runs only so that Volley
 * stores the result through ImageCache.putBitmap.
 */
package com.tormelia.storage.image;

import com.android.volley.VolleyError;

final class NoOpImageListener implements com.android.volley.toolbox.ImageLoader.ImageListener {
	
	final ImageLoader owner;
	
	NoOpImageListener(ImageLoader owner) {
		this.owner = owner;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
	}
	
	@Override
	public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
	}
	
}
