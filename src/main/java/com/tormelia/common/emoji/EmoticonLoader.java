/*
 * Builds and caches the emoticon table from a raw JSON resource. Each entry of its "emotions"
 * array gets its name and a drawable id looked up from the entry's "url" file name. Later calls
 * return the same static array.
 */
package com.tormelia.common.emoji;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonLoader {

	public static com.rockerhieu.emojicon.a.a_2[] emoticons;

	public static com.rockerhieu.emojicon.a.a_2[] loadEmoticons(Context context) {
		// An empty cached array counts as not loaded, so the resource is parsed again.
		if (emoticons != null && emoticons.length > 0)
			return emoticons;

		String json = FileUtils.readRawResourceAsString(context, R.raw.jqface);
		AppLog.debug("JQFace", "读取表情文件：" + json.length());
		
		try {
			JSONArray jarray = NBSJSONObjectInstrumentation.init(json).optJSONArray("emotions");
			emoticons = new com.rockerhieu.emojicon.a.a_2[jarray.length()];
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject ej = (JSONObject) jarray.get(i);
				String name = ej.optString("name");
				com.rockerhieu.emojicon.a.a_2 e = new com.rockerhieu.emojicon.a.a_2(name);
				String photoName = ej.optString("url");
				// Cuts the extension at the first dot, so "smile.png" becomes "smile"; a name
				// starting with a dot (index 0) is left whole.
				if (photoName.indexOf(".") > 0) {
					photoName = photoName.substring(0, photoName.indexOf("."));
				}

				// Android returns 0 here when no drawable has that name.
				int id = context.getResources().getIdentifier(photoName, "drawable", context.getPackageName());

				e.b(id);
				emoticons[i] = e;
			}
		} catch (JSONException e1) {
			// Nothing is rethrown, so whatever emoticons holds at this point is returned.
			e1.printStackTrace();
		}

		return emoticons;
	}
}
