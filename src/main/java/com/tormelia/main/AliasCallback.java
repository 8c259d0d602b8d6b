/*
 * Receives the push library's reply to an alias registration and only writes the result code and
 * the returned alias text to the debug log.
 */
package com.tormelia.main;

import cn.jpush.android.api.TagAliasCallback;

import com.tormelia.common.AppLog;

import java.util.Set;

final class AliasCallback implements TagAliasCallback {
    final MainActivity mainActivity;

    AliasCallback(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void gotResult(int i, String s, Set<String> set) {

        AppLog.debug("MainActivity", "设置别名，返回：" + i + ",s=" + s);
    }
}
