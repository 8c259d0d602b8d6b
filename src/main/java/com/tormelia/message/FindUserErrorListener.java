/*
 * Volley error listener for FindUserActivity requests; it logs the error message with its stack
 * trace and does nothing else.
 */
package com.tormelia.message;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FindUserErrorListener
    implements Response.ErrorListener
{

    FindUserErrorListener(FindUserActivity finduseractivity)
    {
        activity = finduseractivity;
    }

    public void onErrorResponse(VolleyError volleyerror)
    {
        Log.e("FindUserActivity", volleyerror.getMessage(), volleyerror);
    }

    final FindUserActivity activity;
}
