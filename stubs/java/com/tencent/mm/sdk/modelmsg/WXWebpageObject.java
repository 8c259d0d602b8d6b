/*
 * Stand-in for the WeChat open SDK (not served by any registry): a web page link in a media message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public String toString() {
		return "webpageUrl=" + webpageUrl;
	}
}
