/*
 * Listener that WeiboShareManager passes with its authorized send. The Bundle overload builds a
 * b_2 from the bundle and shows a toast with a value read from it; the other two overloads do
 * nothing.
 */
package com.tormelia.share.weibo;

import android.os.Bundle;

import com.tormelia.common.util.ToastUtil;
import com.sina.weibo.sdk.a.c;

final class WeiboAuthListener implements c {

    final WeiboShareManager manager;

    WeiboAuthListener(WeiboShareManager shareManager) {
        manager = shareManager;
    }

    @Override
    public void a(Bundle bundle) {
        com.sina.weibo.sdk.a.b_2 accessToken = com.sina.weibo.sdk.a.b_2.a(bundle);
        ToastUtil.showToast(manager.context, "onAuthorizeComplete token = " + accessToken.c());

    }

    @Override
    public void a(com.sina.weibo.sdk.c.c exception) {

    }

    @Override
    public void a() {

    }
}
