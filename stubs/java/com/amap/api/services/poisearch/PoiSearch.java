// Stand-in for the AMap search SDK's PoiSearch (no registry serves AMap): searches the places listed in
// places.txt (name|address|city|city code|lat|lng) by keyword within a city code, or by distance around a
// bound's centre; answers on the main thread as the SDK's async search does (rCode 0).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Reads and filters the file on the calling thread and only posts the answer, whereas the
     * SDK's async search works off that thread.
     */
    public void searchPOIAsyn() {
        final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiSearch.class.getResourceAsStream("places.txt"), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\\|");
                if (f.length < 6) continue;
                LatLonPoint p = new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
                String kw = query.keyword == null ? "" : query.keyword.trim();
                // The query's type takes no part in matching, unlike the SDK's category filter.
                boolean match = bound != null ? distance(bound.center, p) <= bound.radius
                        : (query.city == null || query.city.equals(f[3]) || query.city.equals(f[2]));
                if (match && (kw.length() == 0 || f[0].contains(kw) || f[1].contains(kw))) {
                    found.add(new PoiItem(f[0], f[1], f[2], p));
                }
            }
            in.close();
        } catch (Exception e) {
            // A read failure throws here rather than reaching the listener as an error rCode as in
            // the SDK.
            throw new RuntimeException(e);
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        final ArrayList<PoiItem> page = new ArrayList<PoiItem>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(new PoiResult(page), 0);
            }
        });
    }

    static double distance(LatLonPoint a, LatLonPoint b) {
        double r = Math.PI / 180, dLat = (b.getLatitude() - a.getLatitude()) * r, dLng = (b.getLongitude() - a.getLongitude()) * r;
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(a.getLatitude() * r) * Math.cos(b.getLatitude() * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static class Query {
        final String keyword, type, city;
        int pageSize = 20, pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setLimitDiscount(boolean limit) {
        }

        public void setLimitGroupbuy(boolean limit) {
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /**
         * distanceSort is ignored, so results keep file order.
         */
        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
