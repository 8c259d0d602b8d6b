/*
 * Runnable that, when run, passes the activity's container to KeyboardUtils.resetLayoutHeight; the
 * container is read at run time, not at construction.
 */
package com.tormelia.nearby.company;

import com.tormelia.common.util.KeyboardUtils;

final class ReloadRunnable implements Runnable {
    
    /**
     * 覆盖名称 activity
     * 覆盖描述 外层类对象
     */
    final CompanyDetailActivity activity;
    
    @Override
    public void run() {
        KeyboardUtils.resetLayoutHeight(activity.container);
    }

    ReloadRunnable(CompanyDetailActivity activity) {
        super();
        this.activity = activity;
    }
    
}
