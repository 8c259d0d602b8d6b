/*
 * Handles a failed password-change request. It prints the stack trace, shows a no-connection
 * message, and closes the loading dialog.
 */
package com.tormelia.my;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.util.DialogHelper;

final class ModifyPwdErrorListener implements Response.ErrorListener {
    final ModifyPwdActivity activity;

    ModifyPwdErrorListener(ModifyPwdActivity modifypwdactivity) {
        activity = modifypwdactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        volleyerror.printStackTrace();
        DialogHelper.showMessage(activity.getContext(), "网络无法连接", false);
        // Two different DialogHelper classes are used: the util one shows the message, and the
        // util.dialog one closes the loading dialog.
        com.tormelia.common.util.dialog.DialogHelper.dismissDialog(activity.loadingDialog);
    }
}
