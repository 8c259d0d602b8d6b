/*
 * Dialog button handler whose click does nothing beyond the dialog's own handling.
 */
package com.tormelia.my;

import android.content.DialogInterface;

final class MySettingDialogCancelListener implements android.content.DialogInterface.OnClickListener {
    /**
     * The activity argument is not kept.
     */
    MySettingDialogCancelListener(MySettingActivity mysettingactivity) {
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
