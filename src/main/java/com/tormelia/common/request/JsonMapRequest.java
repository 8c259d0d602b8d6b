/*
 * Form-post request used by RdApiRequest.requestCore. The map given at construction is turned into
 * string form fields only when Volley asks getParams for the body. The reply body is decoded with
 * the charset named in the response headers, parsed into a JSONObject and passed to the listener.
 * Both constructors turn caching on, so replies are stored with cache headers parsed from the
 * response.
 */
package com.tormelia.common.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that sends a map as form parameters (each value as String.valueOf) and delivers
 * the body parsed as a JSONObject.
 */
public class JsonMapRequest extends Request<JSONObject> {

	/**
	 * Not null-checked in deliverResponse, so every request needs a listener.
	 */
	private Response.Listener<JSONObject> mListener;

	/**
	 * Values may be of any type; they stay unconverted until getParams runs.
	 */
	private Map<String, ?> mMap;

	@Deprecated
	public JsonMapRequest(String url, int method,
						   Map<String, ?> params,
						   Response.Listener<JSONObject> responseListener,
						   Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = responseListener;
		mMap = params;
		setShouldCache(true);
	}

	public JsonMapRequest(String url,
							Map<String, ?> params,
							Response.Listener<JSONObject> listener,
							Response.ErrorListener errorListener) {
		// Method code 1 is Volley's Request.Method.POST, so this constructor always posts.
		super(1, url, errorListener);
		mListener = listener;
		mMap = params;
		setShouldCache(true);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// A null map means getParams returns null, so the request carries no form parameters.
		if (mMap == null) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : mMap.entrySet()) {
			// String.valueOf turns a null value into the text "null" and a number into its decimal
			// text; for example 3.5 becomes "3.5".
			params.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response superResult;
		try {
			// HttpHeaderParser.parseCharset falls back to ISO-8859-1 when Content-Type names no
			// charset.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
			superResult = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			superResult = Response.error(new ParseError(e));
		} catch (JSONException je) {
			superResult = Response.error(new ParseError(je));
		} catch (Exception e){
			// Any other failure becomes a plain VolleyError rather than a ParseError, so error
			// listeners can tell the two kinds apart by type.
			superResult = Response.error(new VolleyError(e));
		}
		return superResult;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
