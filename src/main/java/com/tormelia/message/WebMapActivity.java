/*
 * Shows a foreign sight on a web map page. The sight's id, names and coordinates from the extras
 * are built into a one-item JSON of the form {"status":true,"list":[...]}. That JSON is placed
 * inside a javascript:addMarker(...) URL, which WebMapPageClient receives along with this
 * activity. The page at MAP_PAGE is then loaded.
 */
package com.tormelia.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.tormelia.R;
import com.tormelia.common.BaseActivity;
import com.tormelia.common.util.ServerUrls;
import com.tormelia.main.HeaderLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国外景点的网页地图：加载地图页，页面加载完后标出景点。
 */
public class WebMapActivity extends BaseActivity implements View.OnClickListener {
	/** 网页地图页面，提供 center(lat,lng) 和 addMarker(json) */
	public static final String MAP_PAGE = ServerUrls.apiBaseUrl + "dest/map.html";
	public WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webmap_activity);
		String name = getIntent().getStringExtra("name");
		HeaderLayout header = (HeaderLayout) findViewById(R.id.webmap_header);
		header.setDefaultTitle(name);
		header.leftLayout.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webmap_view);
		// JavaScript must be on for the page's script and for the javascript: URL to run.
		webView.getSettings().setJavaScriptEnabled(true);
		String json = null;
		try {
			JSONObject dest = new JSONObject().put("_id", getIntent().getStringExtra("view_id")).put("name", name)
					.put("en_name", getIntent().getStringExtra("en_name"))
					.put("gps", new JSONObject().put("lat", getIntent().getDoubleExtra("lat", 0))
							.put("lng", getIntent().getDoubleExtra("lng", 0)));
			json = new JSONObject().put("status", true).put("list", new JSONArray().put(dest)).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Backslashes are escaped first, then single quotes, so the JSON stays whole inside a
		// single-quoted JavaScript string. For example, a'b becomes a\'b, and an existing \
		// becomes \\ before any quote escape is added.
		webView.setWebViewClient(new WebMapPageClient(this, "javascript:addMarker('" + json.replace("\\", "\\\\").replace("'", "\\'") + "')"));
		webView.loadUrl(MAP_PAGE);
	}

	@Override
	public void onClick(View v) {
		// Every click closes the screen; only the header's left area is registered.
		finish();
	}
}
