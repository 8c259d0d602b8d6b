/*
 * Handles a failed Volley request from CompanyListAdapter by logging it only, with no message
 * shown to the user; the adapter reference is held but not read.
 */
package com.tormelia.nearby.company;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CompanyListSilentErrorListener implements Response.ErrorListener {
    final CompanyListAdapter adapter;

    CompanyListSilentErrorListener(CompanyListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("CompanyListAdapter", error.getMessage(), error);
    }
}
