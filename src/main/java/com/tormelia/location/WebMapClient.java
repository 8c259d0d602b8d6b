/*
 * Once a page in the activity's WebView finishes loading, logs the URL given at construction and
 * loads it into that same WebView.
 */
package com.tormelia.location;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelia.common.AppLog;

final class WebMapClient extends WebViewClient {

	final WebPickLocationActivity activity;
	final String url;

	WebMapClient(WebPickLocationActivity activity, String url) {
		super();
		this.activity = activity;
		this.url = url;
	}

	public void onPageFinished(WebView view, String url) {
		AppLog.debug("WebMapActivity", "load js=" + this.url);

		activity.webView.loadUrl(this.url);

	}
}
