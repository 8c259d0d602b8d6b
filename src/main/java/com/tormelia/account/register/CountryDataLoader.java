/*
 * Loads the pinyin lookup table used by SearchEngine from the gzip-compressed raw resource
 * smssdk_pydb, then runs an optional callback. The table is read as one line of JSON and parsed
 * with Hashon into the shared static SearchEngine.pinyinMap. Loading happens only when that map is
 * null or empty, so later runs reuse a filled map. A missing resource or any failure while reading
 * leaves an empty map rather than null.
 */
package com.tormelia.account.register;

import android.content.Context;

import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/**
 * 读取 smssdk_pydb 数据
 */
final class CountryDataLoader implements Runnable {
    final Context context;
    final Runnable callback;

    CountryDataLoader(Context context, Runnable callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // The lock is held across both the load and the callback, so a second run waiting on it
        // sees the filled map and skips loading, and callbacks never overlap.
        synchronized ("smssdk_pydb") {
            if (SearchEngine.pinyinMap == null || SearchEngine.pinyinMap.size() <= 0) {
                try {
                    int rawId = R.getRawRes(context, "smssdk_pydb");
                    if (rawId <= 0) {
                        SearchEngine.pinyinMap = new HashMap<>();
                    } else {
                        InputStream pydb = context.getResources().openRawResource(rawId);
                        GZIPInputStream gzip = new GZIPInputStream(pydb);
                        InputStreamReader reader = new InputStreamReader(gzip);
                        BufferedReader br = new BufferedReader(reader);
                        // Only the first line is parsed, so the whole JSON table must fit on a
                        // single line of the decompressed resource.
                        String data = br.readLine();
                        br.close();

                        Hashon hashon = new Hashon();
                        SearchEngine.pinyinMap = hashon.fromJson(data);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    SearchEngine.pinyinMap = new HashMap<>();
                }
            }

            if (callback != null) {
                callback.run();
            }
        }
    }
}
