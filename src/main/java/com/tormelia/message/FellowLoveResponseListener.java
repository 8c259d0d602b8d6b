/*
 * Volley listener for FellowLoveFmt's list request. It turns the reply into text, logs it, passes
 * it to parseLoveList with the append flag, and on a fresh load also writes the same text into
 * jsonCache under cacheKey.
 */
package com.tormelia.message;

import android.util.Log;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

final class FellowLoveResponseListener
    implements Response.Listener
{

    FellowLoveResponseListener(FellowLoveFmt fellowlovefmt, boolean flag, String s)
    {
        fragment = fellowlovefmt;
        // When append is true the reply is an extra page added to the list; when false it is a
        // fresh load.
        append = flag;
        cacheKey = s;
    }

    public void onResponse(Object obj)
    {
        handleResponse((JSONObject)obj);
    }

    public void handleResponse(JSONObject jsonobj)
    {
        Log.i("FellowLoveFmt", (new StringBuilder()).append("getJSON\u8BF7\u6C42\u7ED3\u679C:").append(!(jsonobj instanceof JSONObject) ? jsonobj.toString() : NBSJSONObjectInstrumentation.toString(jsonobj)).toString());
        // The same text is built again here and for the cache, so the parser and the cache see
        // identical JSON.
        fragment.parseLoveList(!(jsonobj instanceof JSONObject) ? jsonobj.toString() : NBSJSONObjectInstrumentation.toString(jsonobj), append, true);
        // Only fresh loads are cached, so the cache keeps the first page, not whichever page was
        // appended last.
        if (!append)
            fragment.jsonCache.writeQuaternaryEntry(cacheKey, !(jsonobj instanceof JSONObject) ? jsonobj.toString() : NBSJSONObjectInstrumentation.toString(jsonobj));
    }

    final boolean append;
    final String cacheKey;
    final FellowLoveFmt fragment;
}
