/*
 * Web-page map of the destinations near the user, for places abroad. The map page is loaded with
 * JavaScript on, through WebMapNearPageClient, which is given a javascript: URL centring on the
 * app's stored coordinates. onPageLoaded, the step for after the page has loaded, requests the 20
 * nearest destinations, whose result goes to WebMapNearResponseListener.
 */
package com.tormelia.dest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.tormelia.R;
import com.tormelia.common.BaseActivity;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.main.HeaderLayout;
import com.tormelia.message.WebMapActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 国外附近景点的网页地图：页面加载完后请求周边景点并标出。
 */
public class WebMapNearActivity extends BaseActivity implements View.OnClickListener {
	WebView webView;
	private BaseApplication app;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webmap_activity);
		app = (BaseApplication) getApplication();
		HeaderLayout header = (HeaderLayout) findViewById(R.id.webmap_header);
		header.setDefaultTitle("附近景点");
		header.leftLayout.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webmap_view);
		// The page is driven through javascript: URLs, which need JavaScript enabled.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebMapNearPageClient(this,
				"javascript:center(" + app.getLongitude() + "," + app.getLatitude() + ")"));
		// Loaded after the client is set, so the client sees this page's events.
		webView.loadUrl(WebMapActivity.MAP_PAGE);
	}

	void onPageLoaded() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lat", app.getLongitude());
		params.put("lng", app.getLatitude());
		// A single request with no city or paging.
		params.put("limit", 20);
		app.addRequest(new JsonMapRequest(ApiUrls.destNearViewsUrl(), ApiUrls.buildJsonParams(new JSONObject(params)),
				new WebMapNearResponseListener(this), new WebMapNearErrorListener(this)), "webMapNear");
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
