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
        // Switches on arg1, not what. 0 and 1 share with different modes, 2 reports, 3 deletes and
        // 4 submits. Each one closes the popup; other values are ignored.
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
            // 举报
            popupHandler.fragment.report();
            // 取消弹出窗
            popupHandler.fragment.dismissPopup();
            break;
        case 3:
            // 删除
            popupHandler.fragment.delete();
            // 取消弹出窗
            popupHandler.fragment.dismissPopup();
            break;
        case 4:
            popupHandler.fragment.submit();
            // 取消弹出窗
            popupHandler.fragment.dismissPopup();
            break;
        }
    }

}
