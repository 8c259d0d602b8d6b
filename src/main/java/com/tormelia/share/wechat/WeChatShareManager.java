/*
 * Shares a web link to a WeChat chat session or the timeline. The constructor registers the app
 * only when the client is installed and records that in wxInstalled. shareWebpage checks this flag
 * before it builds a page message with a title, a description, an optional thumbnail and a link
 * from ShareUrls. shareLogin sends an authorization request with a fixed scope and state.
 */
package com.tormelia.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tormelia.common.util.BitmapUtils;
import com.tormelia.share.ShareUrls;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 *　分享到微信
 */
public class WeChatShareManager {

    private Context context;

    public WeChatShareManager(Context context) {
        super();
        this.context = context;
        init();
    }

    private IWXAPI wxApi;
    /**
     * Set only at construction, so a client installed later is not seen until a new manager is
     * created.
     */
    boolean wxInstalled = true;

    private void init() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        if (!wxApi.isWXAppInstalled()) {
            // 未安装微信客户端
            wxInstalled = false;
        } else {
            // 将该app注册到微信
            wxInstalled = true;
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    public void shareLogin() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "123";
        wxApi.sendReq(req);
    }

    /**
     * shareTpe goes into the link and shareType picks the scene: 0 for session, 1 for timeline,
     * and any other value leaves scene unassigned. Returns true only after the request is sent.
     */
    public boolean shareWebpage(int shareTpe, String id, String title, String description, Bitmap thumb, int shareType) {

        boolean shareFlag = false;

        if (wxInstalled) {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = ShareUrls.buildShareUrl(shareTpe, id);
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = description;

            if (thumb != null) {
                msg.thumbData = BitmapUtils.toByteArray(thumb);
                // Thumbnails of 32 KB or more are refused: 32767 bytes gives 31 and passes, while
                // 32768 gives 32, shows a toast and returns false.
                if ((msg.thumbData.length / 1024) >= 32) {
                    Toast.makeText(context, "您分享的图片过大", Toast.LENGTH_SHORT).show();
                    return shareFlag;
                }
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("webpage");
            req.message = msg;

            if (shareType == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (shareType == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            wxApi.sendReq(req);
            shareFlag = true;
        }
        return shareFlag;
    }


    /**
     * Returns "webpage" followed by the current millisecond count, or the count alone for a null
     * type, to mark the request.
     */
    private String createTransaction(String type) {

        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }
}
