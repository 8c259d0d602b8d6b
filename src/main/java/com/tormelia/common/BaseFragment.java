/*
 * Base fragment that holds the shared current user and reports its start and stop to the NBS
 * application state monitor under the concrete subclass name.
 */
package com.tormelia.common;

import android.support.v4.app.Fragment;

import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tormelia.storage.User;

/**
 * @description fragment基类
 */
@NBSInstrumented
public class BaseFragment extends Fragment implements TraceFieldInterface {
    private static String tag = BaseFragment.class.getSimpleName();

    protected User user;

    public BaseFragment(){
        // Captures the static User object itself, so later account loads or clears show up here
        // without reading it again.
        user = BaseApplication.getCurrentUser();

    }

    @Override
    public void onStart() {
        super.onStart();
        // getClass gives the runtime subclass, so each fragment type is reported under its own
        // name.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
    }
}
