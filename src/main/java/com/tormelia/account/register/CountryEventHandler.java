/*
 * Receives SMSSDK events and forwards only the supported-countries result, with its result code
 * and data, to the UI thread as a CountryResultHandler tied to the CountryPageLoader that
 * registered it.
 */
package com.tormelia.account.register;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

final class CountryEventHandler extends EventHandler {
    final CountryPageLoader parent;

    CountryEventHandler(CountryPageLoader parent) {
        this.parent = parent;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        if (event != SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
            return;
        }

        parent.owner.runOnUIThread(new CountryResultHandler(this, result, data));
    }


}
