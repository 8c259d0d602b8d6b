/*
 * Stand-in for the networkbench monitoring agent (not served by any registry): a plain monitoring
 * agent that records nothing. Its wrappers hand on to the framework call they wrap.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.MotionEvent;
import android.view.View;

public class NBSEventTrace {
    public static void onClickEvent(View view) {
    }

    public static void onTouchEvent(View view, MotionEvent event) {
    }
}
