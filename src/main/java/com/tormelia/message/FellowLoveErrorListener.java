/*
 * Volley error listener for FellowLoveFmt requests; it only logs the error's message and stack
 * trace and changes no state on the fragment.
 */
package com.tormelia.message;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FellowLoveErrorListener
    implements Response.ErrorListener
{

    FellowLoveErrorListener(FellowLoveFmt fellowlovefmt)
    {
        fragment = fellowlovefmt;
    }

    public void onErrorResponse(VolleyError volleyerror)
    {
        Log.e("FellowLoveFmt", volleyerror.getMessage(), volleyerror);
    }

    final FellowLoveFmt fragment;
}
