/*
 * Web-page map for a city abroad. The page WebMapActivity.MAP_PAGE is loaded with JavaScript on,
 * through WebMapCityPageClient, which is given a javascript: URL that centres the map.
 * onPageLoaded, the step for after the page has loaded, posts a request for the first 50
 * destinations of the city, whose result goes to WebMapCityResponseListener.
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
 * 国外同城景点的网页地图：页面加载完后请求同城景点并标出。
 */
public class WebMapCityActivity extends BaseActivity implements View.OnClickListener {
	WebView webView;
	private BaseApplication app;
	private String city;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webmap_activity);
		app = (BaseApplication) getApplication();
		city = getIntent().getStringExtra("city");
		HeaderLayout header = (HeaderLayout) findViewById(R.id.webmap_header);
		header.setDefaultTitle(city);
		header.leftLayout.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webmap_view);
		// The page is driven through javascript: URLs such as the centre call, which need
		// JavaScript enabled.
		webView.getSettings().setJavaScriptEnabled(true);
		// The app's longitude goes first and its latitude second: longitude 2.35 and latitude
		// 48.85 give javascript:center(2.35,48.85).
		webView.setWebViewClient(new WebMapCityPageClient(this,
				"javascript:center(" + app.getLongitude() + "," + app.getLatitude() + ")"));
		// The URL is loaded only after the client is set, so the client sees this page's events.
		webView.loadUrl(WebMapActivity.MAP_PAGE);
	}

	void onPageLoaded() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", 1);
		params.put("city", city);
		params.put("lat", app.getLongitude());
		params.put("lng", app.getLatitude());
		params.put("limit", 50);
		params.put("skip", 0);
		// Only the first page of 50 is requested, with skip 0.
		app.addRequest(new JsonMapRequest(ApiUrls.destListUrl(), ApiUrls.buildJsonParams(new JSONObject(params)),
				new WebMapCityResponseListener(this), new WebMapCityErrorListener(this)), "webMapCity");
	}

	@Override
	public void onClick(View v) {
		// The only click source is the header's left area, so this just closes the page.
		finish();
	}
}
