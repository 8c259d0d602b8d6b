/*
 * Shows the user agreement by turning an XML resource into an HTML page inside a WebView. onCreate
 * sets up the header, shows a progress dialog, calls buildHtml and loads the result. buildHtml
 * wraps the CSS from buildStyle, then walks the parser and hands each segment start tag to
 * parseSegment. parseSegment consumes events up to that segment's end and returns a heading
 * followed by a list. The header's left button goes back.
 */
package com.tormelia.my;

import android.app.Dialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.dialog.DialogHelper;
import com.tormelia.main.HeaderLayout;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AgreementActivity extends SwipeBackActivity implements View.OnClickListener {

	private BaseApplication application;
	
	private HeaderLayout header;
	
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_agreement);
		application = (BaseApplication) getApplication();
		context = this;
		
		header = (HeaderLayout) findViewById(R.id.my_agreement_header);
		header.showRightText("用户协议", "");
		header.leftLayout.setOnClickListener(this);
		
		// The HTML is built synchronously on this thread, so the dialog is dismissed as soon as
		// loadDataWithBaseURL returns.
		Dialog dialog = DialogHelper.createDialog(getActivityContext());
		DialogHelper.showDialog(dialog);
		
		WebView wbv=(WebView) findViewById(R.id.wbv_areement);
		String html = buildHtml();
		AppLog.debug("AgreementActivity", "html:"+html);
		wbv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			
	        DialogHelper.dismissDialog(dialog);
		
	}
	
	private String buildStyle() {
		StringBuilder builder = new StringBuilder();
		builder.append("<style type=\"text/css\">").append(
				"h1 { margin-left: 0px; font-size: 12pt; }")
				.append("li { margin-left: 0px; font-size: 9pt;")
				.append("list-style:none;margin-bottom:10px;color:#676767;line-height:25px}")
				.append("ul { padding:0 10px 10px 0;}")
				.append("</style>");
		return builder.toString();
	}
	
	/**
	 * On a parse or read error the exception is logged, and the segments already built are still
	 * closed with the body and html end tags and returned; the parser is closed in every case.
	 */
	private String buildHtml() {
		StringBuilder builder = new StringBuilder();
		builder.append("<html><head>")
			.append(buildStyle())
			.append("</head><body>");
		
		XmlResourceParser parser = getResources().getXml(R.xml.agreement);
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("segment")) {
					builder.append(parseSegment(parser));
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.e("AgreementActivity", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("AgreementActivity", e.getMessage(), e);
		} finally {
			parser.close();
		}
		builder.append("</body></html>");
		return builder.toString();
	}
	
	private String parseSegment(XmlResourceParser parser) throws XmlPullParserException, IOException {
		String title = parser.getAttributeValue(null, "title");
		StringBuilder builder = new StringBuilder();
		builder.append("<h1>").append(title).append("</h1>");
		builder.append("<ul>");
		int eventType = parser.getEventType();
		// Stops at the first end tag not named content, normally the segment's own end tag,
		// because content end tags are skipped; e.g. <segment
		// title="A"><content>x</content></segment> yields <h1>A</h1><ul><li>x</li></ul>.
		while (eventType != XmlPullParser.END_TAG || parser.getName().equals("content")) {
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("content")) {
				// Advances to the text event inside content; that text is appended to the list
				// item as-is, with no HTML escaping.
				parser.next();
				String text = parser.getText();
				builder.append("<li>").append(text).append("</li>");
			}
			eventType = parser.next();
		}
		builder.append("</ul>");
		return builder.toString();
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.lt_header_left:
			super.onBackPressed();
			break;
		}
	}
	
	
}
