/*
 * Device stand-in: Robolectric's WebView loads nothing. As a browser does, each page the app loads
 * (a URL, or HTML it hands in) is reported to the WebView's client as started, then finished, on the
 * main thread; a javascript: URL runs in the page shown and loads no page. What the app loaded is
 * kept for the screen's texts: its javascript: calls, and the text of the HTML it handed in.
 */
package com.tormelia.stub.device;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {
    @RealObject
    private WebView real;
    /** the javascript: calls and the texts of the HTML loaded, in order */
    final List<String> shown = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url.startsWith("javascript:")) {
            shown.add(url);
        } else {
            finish(url);
        }
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        show(data, "data:" + mimeType + "," + data);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        show(data, baseUrl != null ? baseUrl : "about:blank");
    }

    private void show(String data, String url) {
        for (String text : data.replaceAll("<style.*?</style>", "").split("<[^>]*>")) {
            if (!text.trim().isEmpty()) {
                shown.add(text.trim());
            }
        }
        finish(url);
    }

    private void finish(String url) {
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(real, url, null);
                client.onPageFinished(real, url);
            }
        });
    }
}
