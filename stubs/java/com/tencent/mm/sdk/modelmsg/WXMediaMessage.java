/*
 * Stand-in for the WeChat open SDK (not served by any registry): a media message (title, description,
 * thumbnail bytes, media object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	@Override
	public String toString() {
		return "title=" + title + ", description=" + description + ", thumb=" + (thumbData == null ? "none" : thumbData.length + " bytes")
				+ ", " + mediaObject;
	}
}
