/*
 * WebViewClient for WebMapActivity. Each time a page finishes loading, it logs the script string
 * and loads it into the activity's webView, so the script runs against the loaded page.
 */
package com.tormelia.message;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelia.common.AppLog;

final class WebMapPageClient extends WebViewClient
{

    WebMapPageClient(WebMapActivity webmapactivity, String s)
    {
        activity = webmapactivity;
        script = s;
    }

    public void onPageFinished(WebView webview, String s)
    {
        AppLog.debug("WebMapActivity", (new StringBuilder()).append("load js=").append(script).toString());
        // This runs on every finished page load, so later navigations in the view also run the
        // script again.
        activity.webView.loadUrl(script);
    }

    final WebMapActivity activity;
    final String script;
}
