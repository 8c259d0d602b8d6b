/*
 * Runs on the UI thread with the outcome of the supported-countries request, reaching the picker
 * dialog through CountryEventHandler and CountryPageLoader. It first closes a visible progress
 * dialog. On RESULT_COMPLETE it hands the list of country arrays to onCountryListGot; otherwise it
 * treats data as a Throwable, shows the network-error string if that resource exists, and finishes
 * the dialog.
 */
package com.tormelia.account.register;

import android.widget.Toast;

import cn.smssdk.SMSSDK;

import com.mob.tools.utils.R;

import java.util.ArrayList;

final class CountryResultHandler implements Runnable {
    final CountryEventHandler parent;
    final int result;
    final Object data;

    CountryResultHandler(CountryEventHandler parent, int result, Object data) {
        this.parent = parent;
        this.result = result;
        this.data = data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (parent.parent.owner.progressDialog != null && parent.parent.owner.progressDialog.isShowing()) {
            parent.parent.owner.progressDialog.dismiss();
        }

        if (result == SMSSDK.RESULT_COMPLETE) {
            parent.parent.owner.onCountryListGot((ArrayList<String[]>) data);
        } else {
            ((Throwable) data).printStackTrace();

            int resId = R.getStringRes(parent.parent.owner.activity, "smssdk_network_error");
            if (resId > 0) {
                Toast.makeText(parent.parent.owner.activity, resId, Toast.LENGTH_SHORT).show();
            }

            parent.parent.owner.finish();
        }
    }
}
