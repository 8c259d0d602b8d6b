package com.tormelia.nearby.company;

import android.os.Handler;
import android.os.Message;

/**
 * 弹出窗上的各个按钮点击事件处理。
 */
final class ActionHandler extends Handler {
    final PopupHandler popupHandler;

    ActionHandler(PopupHandler popupHandler) {
        this.popupHandler = popupHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        // Switches on arg1, not what: the share popup's cells 0 WeChat friend, 1 WeChat timeline,
        // 2 Weibo, 3 Qzone, 4 QQ. Each one closes the popup; other values are ignored.
        switch (msg.arg1) {
        case 0:
            popupHandler.fragment.shareWeibo(0);
            // 取消弹出窗
            popupHandler.fragment.dismissPopup();
            break;
        case 1:
            popupHandler.fragment.shareWeibo(1);
            // 取消弹出窗
            popupHandler.fragment.dismissPopup();
            break;
        case 2:
            popupHandler.fragment.shareSina();
            // 取消弹出窗
            popupHandler.fragment.dismissPopup();
            break;
        case 3:
            popupHandler.fragment.shareQzone();
            // 取消弹出窗
            popupHandler.fragment.dismissPopup();
            break;
        case 4:
            popupHandler.fragment.shareQQ();
            // 取消弹出窗
            popupHandler.fragment.dismissPopup();
            break;
        }
    }

}
