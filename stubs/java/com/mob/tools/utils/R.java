/*
 * Stand-in for the Mob SDK tools' resource helper (not served by any registry): it looks the app's
 * resources up by name, 0 when there is none.
 */
package com.mob.tools.utils;

import android.content.Context;

public class R {
    private static int id(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getRawRes(Context context, String name) {
        return id(context, "raw", name);
    }

    public static int getLayoutRes(Context context, String name) {
        return id(context, "layout", name);
    }

    public static int getStringRes(Context context, String name) {
        return id(context, "string", name);
    }

    public static int getStyleRes(Context context, String name) {
        return id(context, "style", name);
    }

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
