/*
 * Shows the country list page on the owning CountryPickerDialog's activity. If the dialog has no
 * countries yet, it registers a CountryEventHandler with SMSSDK and requests the supported
 * countries, whose answer arrives later through CountryResultHandler. Otherwise it closes a
 * visible progress dialog and shows the countries at once.
 */
package com.tormelia.account.register;

import cn.smssdk.SMSSDK;

import com.mob.tools.utils.R;

/**
 * 加载国家页面
 */
final class CountryPageLoader implements Runnable {
    final CountryPickerDialog owner;

    CountryPageLoader(CountryPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int layoutId = R.getLayoutRes(owner.activity, "smssdk_country_list_page");
        if(layoutId > 0) {
            owner.activity.setContentView(layoutId);
        }

        if ((owner.countries == null || owner.countries.size() <= 0)) {
            // The handler is stored on the owner and registered before the request is sent, so it
            // is in place when the result event fires.
            owner.eventHandler = new CountryEventHandler(this);

            SMSSDK.registerEventHandler(owner.eventHandler);
            SMSSDK.getSupportedCountries();
        } else {
            if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                owner.progressDialog.dismiss();
            }
            owner.showCountries();
        }
    }
}
