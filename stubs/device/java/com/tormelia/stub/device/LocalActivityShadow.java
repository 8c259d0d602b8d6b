/*
 * Device stand-in: Robolectric's framework cannot start an activity embedded in another
 * (LocalActivityManager, as TabActivity's tabs use), so the device does it as Android would:
 * each tab's activity is created once, with the group as its parent, its window handed to the tab host;
 * the tab showing is resumed, and paused with the group or when another tab shows; all are destroyed with the group.
 * Robolectric also replaces TabHost and its TabSpec by fakes that show no tab; RealTabHost and
 * RealTabSpec put the framework's own code back (they implement nothing themselves).
 */
package com.tormelia.stub.device;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(LocalActivityManager.class)
public class LocalActivityShadow {
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @RealObject
    private LocalActivityManager real;
    private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
    private Activity current;
    private final Set<Activity> paused = new HashSet<>();

    @Implementation
    @SuppressWarnings("unchecked")
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> controller = started.get(id);
        try {
            if (controller == null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                controller = Robolectric.buildActivity(type, intent);
                Shadows.shadowOf(controller.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
                controller.create().start().postCreate(null).resume();
                started.put(id, controller);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (current != controller.get()) {
            dispatchPause(false);
            if (paused.remove(controller.get())) {
                controller.resume();
            }
        }
        current = controller.get();
        return current.getWindow();
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (current != null && paused.add(current)) {
            controllerOf(current).pause();
        }
    }

    @Implementation
    protected void dispatchResume() {
        if (current != null && paused.remove(current)) {
            controllerOf(current).resume();
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        dispatchPause(finishing);
        for (ActivityController<? extends Activity> controller : started.values()) {
            controller.stop().destroy();
        }
        started.clear();
        current = null;
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : started.values()) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not a tab: " + activity);
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = started.get(id);
        return controller == null ? null : controller.get();
    }
}
