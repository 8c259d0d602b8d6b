/*
 * Volley error callback for CommentAdapter requests that only logs the error, with its stack
 * trace, under the CommentAdapter tag; it shows nothing to the user and changes no state.
 */
package com.tormelia.nearby.remd;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CommentErrorListener implements Response.ErrorListener {
    final CommentAdapter owner;

    CommentErrorListener(CommentAdapter owner) {
        this.owner=owner;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        Log.e("CommentAdapter", error.getMessage(), error);
    }
}
