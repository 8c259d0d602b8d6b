/*
 * Runnable that, when run, passes the activity's container and emoteLayout to
 * KeyboardUtils.adjustLayoutHeight, reading both fields at run time rather than at construction.
 */
package com.tormelia.nearby.company;

import com.tormelia.common.util.KeyboardUtils;

final class ReloadWithArgsRunnable implements Runnable {
    
    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;
    
    @Override
    public void run() {
        KeyboardUtils.adjustLayoutHeight(activity.container, activity.emoteLayout);
    }

    ReloadWithArgsRunnable(CompanyDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
}
