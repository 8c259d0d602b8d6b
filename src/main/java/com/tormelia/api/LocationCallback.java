/*
 * Handles the outcome of an immediate location sync during login: it writes the city and
 * coordinates into the account, pushes them to the application, then continues the login either by
 * fetching an upload token or by opening the main screen.
 */
package com.tormelia.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tormelia.account.LoginPreference;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.main.MainActivity;
import com.tormelia.services.SyncLocationCallback;

final class LocationCallback
        implements SyncLocationCallback {

    final LoginPreference accountInfo;
    final Context context;

    LocationCallback(LoginPreference account, Context context) {
        accountInfo = account;
        this.context = context;
    }

    @Override
    public void onLocation(Boolean success, Double latitude, Double longitude, String city, String locationName) {
        //经纬度和城市名
        accountInfo.setCity(null, city);
        accountInfo.setLocation(latitude, longitude, locationName);
        BaseApplication.getInstance().applyAccountDetails(accountInfo);

        // Runs whatever the success flag says. An empty stored "imgToken" means the token is
        // fetched first, and that request's listener opens the main screen. The context must be an
        // Activity for these casts.
        if(TextUtils.isEmpty(PrefsUtil.getString2(context, "imgToken", ""))){
            UserApi.syncUploadToken((Activity) context, true);
        }
        else{
            MainActivity.start((Activity) context);
            ((Activity) context).finish();
        }
    }
}
