/*
 * Runs share actions on a CompanyDetailActivity from messages, switching on msg.arg1 rather than
 * msg.what. Values 0 and 1 pass that same number to loadPicture, 2 loads the first image, and 3
 * and 4 share with images or with the first image. Each of these cases then dismisses the share
 * popup, and any other value is ignored.
 */
package com.tormelia.nearby.company;

import android.os.Handler;
import android.os.Message;

/**
 * 消息处理器
 */
final class CompanyMessageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {

        switch (msg.arg1) {
        case 0:
            activity.loadPicture(0);
            activity.dismissSharePopup();
            break;
        case 1:
            activity.loadPicture(1);
            activity.dismissSharePopup();
            break;
        case 2:
            activity.loadFirstImage();
            activity.dismissSharePopup();
            break;
        case 3:
            activity.shareWithImages();
            activity.dismissSharePopup();
            break;
        case 4:
            activity.shareWithFirstImage();
            activity.dismissSharePopup();
            break;
        }

    }

    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;

    CompanyMessageHandler(CompanyDetailActivity activity) {
        super();
        this.activity = activity;
    }

}
