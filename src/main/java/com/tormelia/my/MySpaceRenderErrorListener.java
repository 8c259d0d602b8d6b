/*
 * Logs a failed render request for the space screen, with the error message and the error itself.
 */
package com.tormelia.my;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tormelia.common.AppLog;

final class MySpaceRenderErrorListener implements Response.ErrorListener {
    final MySpaceActivity activity;

    MySpaceRenderErrorListener(MySpaceActivity myspaceactivity) {
        activity = myspaceactivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        // Only logging happens here: no toast, no retry and no change to the screen's state.
        AppLog.error("MySpaceActivity", (new StringBuilder("----renderFromRequest:error:\n")).append(volleyerror.getMessage()).toString(), volleyerror);
    }
}
