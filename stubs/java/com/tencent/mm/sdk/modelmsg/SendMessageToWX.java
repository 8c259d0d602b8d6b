/*
 * Stand-in for the WeChat open SDK (not served by any registry): the share request, sent to a chat
 * (WXSceneSession) or to the moments timeline (WXSceneTimeline).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;

		@Override
		public String toString() {
			return "SendMessageToWX.Req{transaction=" + transaction + ", scene=" + (scene == WXSceneTimeline ? "timeline" : "session")
					+ ", " + message + "}";
		}
	}
}
