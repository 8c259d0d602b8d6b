/*
 * When a page finishes loading, runs the script string given at construction in the activity's
 * webView through loadUrl. It then calls the activity's onPageLoaded.
 */
package com.tormelia.dest;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelia.common.AppLog;

final class WebMapCityPageClient extends WebViewClient {

    final WebMapCityActivity activity;
    final String js;

    WebMapCityPageClient(WebMapCityActivity activity, String js) {
        this.activity = activity;
        this.js = js;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppLog.debug("WebMapCityActivity", "load js="+js);
        // The script is loaded before onPageLoaded, so the page has received it when the activity
        // is told.
        activity.webView.loadUrl(js);
        activity.onPageLoaded();
    }

}
