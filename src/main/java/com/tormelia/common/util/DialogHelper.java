/*
 * Shows a non-cancelable one-button message dialog that can finish the host activity, and opens
 * the login screen.
 */
package com.tormelia.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.tormelia.R;
import com.tormelia.account.LoginActivity;

public class DialogHelper {

    public static void showMessage(Context context, String sMsg, boolean isFinish) {
        AlertDialog.Builder adb = new AlertDialog.Builder(new android.view.ContextThemeWrapper(context, R.style.Theme_App));
        // The dialog cannot be dismissed by back or outside taps, so the 确定 button is the only way
        // out.
        adb.setMessage("\n" + sMsg + "\n").setCancelable(false);
        if (isFinish == true) {
            adb.setPositiveButton("确定", new FinishOnClickListener(context));
        } else {
            adb.setPositiveButton("确定", null);
        }
        adb.create().show();
    }

    public static void redirectToLogin(Context context) {
        LoginActivity.start(context, true);
    }

    public static void redirectToLoginAndFinish(Context context, boolean verify) {
        // context must be an Activity, or the cast after starting login throws ClassCastException.
        LoginActivity.start(context, verify);
        ((Activity) context).finish();
    }

}
