/*
 * Base activity that exposes the shared current user and a cached BaseApplication, and reports
 * start and stop to the NBS state monitor under the subclass name.
 */
package com.tormelia.common;

import android.support.v4.app.FragmentActivity;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tormelia.storage.User;

/**
 * 本项目中activity的基类
 *
 *
 */
@NBSInstrumented
public class BaseFragmentActivity extends FragmentActivity implements TraceFieldInterface{
    private static String tag = BaseFragmentActivity.class.getSimpleName();
    private BaseApplication application;
    protected User user;

    public BaseFragmentActivity() {
        // Points at the same User object that BaseApplication fills and clears, so changes made
        // there show up here.
        this.user = BaseApplication.getCurrentUser();
    }

    /**
     * Resolves the application once and caches it. The cast requires the manifest application to
     * be BaseApplication or a subclass, else it throws ClassCastException. If getApplication
     * returns null, the static instance is used instead.
     */
    protected BaseApplication getBaseApplication() {
        if (application == null) {
            application = (BaseApplication) getApplication();
            if (application == null) {
                application = BaseApplication.getInstance();
            }
        }
        return application;
    }

    @Override
    public void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
    }
}
