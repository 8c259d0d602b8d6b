/*
 * Dialog button listener that finishes the activity given as its context; a non-Activity context
 * makes the cast throw.
 */
package com.tormelia.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class FinishOnClickListener implements android.content.DialogInterface.OnClickListener {

    final Context context;

    FinishOnClickListener(Context context) {
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        ((Activity) context).finish();
    }

}
