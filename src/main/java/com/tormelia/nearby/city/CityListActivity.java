/*
 * Shows a city picker with three parts: a header view holding the current location and recently
 * visited cities, an alphabetical city list with section letters, and a side letter strip that
 * jumps the list. The title bar switches between scopes (isForeign false or true). The list for
 * the chosen scope comes from a cache or, when that yields no cities, from a network request whose
 * listeners call back into parseCityList and showToast. Any selection puts city_id, city_name and
 * the scope into a RESULT_OK intent. It then closes through closeWithResult, which first removes
 * the floating letter overlay window added in onCreate.
 */
package com.tormelia.nearby.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.account.LoginPreference;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.storage.cache.UserCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListActivity extends SwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LetterListView.OnTouchingLetterChangedListener {

    private Context context;
    private BaseApplication app;
    private HeaderLayout header;
    /**
     * Package-visible so CityListResponseListener can store a fetched response under its scope.
     */
    UserCache cityStore;
    private ListView listView;
    private TextView letterOverlay;
    private LetterListView letterListView;
    private BaseAdapter adapter;
    private Handler handler;
    /**
     * A single Runnable instance, so each new letter can cancel the pending hide before
     * rescheduling it.
     */
    private OverlayHideTask hideOverlayTask;
    /**
     * Maps each letter to the index of its first city in cities. Each new CityListAdapter rebuilds
     * it and also refills letters.
     */
    private HashMap<String, Integer> letterPositions;
    /**
     * Same length as cities. Only the index where a letter section starts holds that letter; other
     * entries stay null.
     */
    private String[] letters;
    private List<Map<String,Object>> cities = new ArrayList<Map<String,Object>>();
    List<Map<String,String>> visitedCities = new ArrayList<Map<String,String>>();
    /**
     * Current scope. The title-bar switches set it, and it is copied into the list and grid result
     * intents.
     */
    boolean isForeign = false;

    private View headerView;
    private TextView locationText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        context = CityListActivity.this;
        app = (BaseApplication)getApplication();
        cityStore = new UserCache(context);
        header = (HeaderLayout)findViewById(R.id.city_list_header);
        header.setTitleCity("当前选中城市");
        header.leftLayout.setOnClickListener(this);
        header.cityText.setOnClickListener(this);
        header.nearbyText.setOnClickListener(this);

        listView = (ListView)findViewById(R.id.city_list);
        letterListView = (LetterListView)findViewById(R.id.cityLetterListView);
        letterListView.setOnTouchingLetterChangedListener(this);
        letterPositions = new HashMap<String,Integer>();
        handler = new Handler();
        hideOverlayTask = new OverlayHideTask();
        // Created here so the overlay exists before onTouchingLetterChanged writes to it.
        addOverlayView();
        listView.setOnItemClickListener(this);
        // The header is added before loadCityList, which can set the list adapter synchronously
        // from the cache. ListView on older platform versions rejects addHeaderView after
        // setAdapter.
        initHeaderView();
        loadCityList(false);
    }

    public void initHeaderView() {
        headerView =  getLayoutInflater().inflate(R.layout.city_list_header, null);
        locationText = (TextView)headerView.findViewById(R.id.tv_city_h_loc);
        locationText.setText(app.getCityName());
        LinearLayout locaitonLayout = (LinearLayout)headerView.findViewById(R.id.lt_city_h_loc);
        locaitonLayout.setOnClickListener(this);
        loadVisitedCities();
        AppLog.debug("CityListActivity", "visitedCity==" + visitedCities);
        LinearLayout visitedController = (LinearLayout)headerView.findViewById(R.id.lt_visited_city);
        // With no visited cities only the grid section is hidden. The header view itself is still
        // added, so list positions stay offset by one.
        if (visitedCities == null || visitedCities.size() == 0) {
            visitedController.setVisibility(View.GONE);
        } else {
            visitedController.setVisibility(View.VISIBLE);
            SimpleAdapter sim_adapter = new SimpleAdapter(context, visitedCities, R.layout.city_list_grid_item,
                    new String[]{"city_name"}, new int[]{R.id.city_name});
            GridView gv_city = (GridView)headerView.findViewById(R.id.grid_city_h);
            gv_city.setAdapter(sim_adapter);
            gv_city.setOnItemClickListener(new CityGridClickListener(this));
        }
        listView.addHeaderView(headerView);
    }

    private void loadVisitedCities() {
        visitedCities = LoginPreference.getInstance(context).getVisitedCities();
    }

    /**
     * Serves the scope from cache when the cached JSON parses to at least one city. An empty
     * cache, a parse failure, or a list whose entries all lack names falls through to a network
     * request. The response listener is given the scope so it caches under the same key.
     */
    private void loadCityList(boolean isForeign) {
        String cacheData = cityStore.loadCacheByScope(isForeign);
        if (cacheData != null && !"".equals(cacheData)) {
            parseCityList(cacheData);
            if (cities.size() > 0) {
                return;
            }
        }
        String url = ApiUrls.areaCitiesUrl();
        Map<String, String> params = ApiUrls.createCommonParams();
        // The body is built by string concatenation, so isForeign = true sends {is_foreign:true}
        // with an unquoted key.
        params.put("json", "{is_foreign:" + isForeign + "}");
        Log.d("CityListActivity", "----getCityList:请求参数:url:" + url + ", param:" + params);
        JsonMapRequest cityListRequest = new JsonMapRequest(url, params, new CityListResponseListener(this, isForeign), new CityListErrorListener(this));
        app.addRequest(cityListRequest, "area");
    }

    /**
     * Rebuilds cities from the list array, dropping entries with an empty name, so the result can
     * be shorter than the array or empty. It then installs a fresh adapter, which also rebuilds
     * the letter index. Both the cache path and the network listener call it. On JSONException,
     * cities has already been cleared and the previous adapter stays set.
     */
    void parseCityList(String data) {
        try {
            cities.clear();
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            JSONArray jData = json.getJSONArray("list");
            for (int i = 0; i < jData.length(); i++) {
                JSONObject obj = jData.optJSONObject(i);
                if (ValueUtil.isEmpty(ValueUtil.getString(obj, "name"))) {
                    continue;
                }
                Map<String, Object> city = new HashMap<String, Object>();
                city.put("city_id", ValueUtil.getString(obj, "id"));
                city.put("city_name", ValueUtil.getString(obj, "name"));
                city.put("letter", ValueUtil.getString(obj, "letter"));
                cities.add(city);
            }
            adapter = new CityListAdapter(cities);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final void showToast(String msg) {
        if (msg != null) {
            ToastUtil.showToast(this, msg);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch(v.getId()) {
            case R.id.lt_header_left:
            case R.id.ib_header_left:
                closeWithResult(true);
                break;
            // The location row returns an empty city_id with the shown location text, falling back
            // to app.getCityName() when the text is empty. No isForeign extra is added on this
            // path.
            case R.id.lt_city_h_loc:
                Intent res = new Intent();
                res.putExtra("city_id", "");
                if (!TextUtils.isEmpty(locationText.getText())) {
                    res.putExtra("city_name", locationText.getText());
                } else {
                    res.putExtra("city_name", app.getCityName());
                }
                setResult(Activity.RESULT_OK, res);
                closeWithResult(true);
                break;
            // The scope switches set isForeign before loading, so later list and grid results
            // carry the selected scope.
            case R.id.tv_header_switch_nearby:
                header.nearbyText.setSelected(true);
                header.cityText.setSelected(false);
                isForeign = false;
                loadCityList(false);
                break;
            case R.id.tv_header_switch_city:
                header.nearbyText.setSelected(false);
                header.cityText.setSelected(true);
                isForeign = true;
                loadCityList(true);
                break;
        }
    }

    /**
     * Removes the letter overlay window and, when finish is true, closes through
     * super.onBackPressed. When the overlay is null, neither step runs. If the removal throws, for
     * example because an earlier call already removed the overlay, the exception is caught and
     * logged and the finish step is skipped.
     */
    void closeWithResult(boolean finish) {
        if (letterOverlay != null) {
            try {
                WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeViewImmediate(letterOverlay);
                if (finish) {
                    super.onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.debug("CityListActivity", "此异常是正常的");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // 列表第 0 项是头部视图，城市数据从 position - 1 开始
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("city_id", ValueUtil.toTrimmedString(cities.get(position - 1).get("city_id")));
        data.putExtra("city_name", ValueUtil.toTrimmedString(cities.get(position - 1).get("city_name")));
        data.putExtra("isForeign", isForeign);
        LoginPreference pf = LoginPreference.getInstance(context);
        // 保存访问过的城市
        pf.addVisitedCity(ValueUtil.toTrimmedString(cities.get(position - 1).get("city_id")), ValueUtil.toTrimmedString(cities.get(position - 1).get("city_name")));
        setResult(Activity.RESULT_OK, data);
        closeWithResult(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes false because the activity is already being destroyed; only the overlay removal
        // is wanted.
        closeWithResult(false);
    }

    /**
     * Adds the letter bubble as a separate window over the activity. The not-focusable and
     * not-touchable flags let touches pass to the list and the letter strip beneath it. It starts
     * invisible and onTouchingLetterChanged shows it.
     */
    private void addOverlayView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        letterOverlay = (TextView) inflater.inflate(R.layout.city_overlay, null);
        letterOverlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams overlayViewParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT
        );
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(letterOverlay, overlayViewParams);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Letters with no cities in the current list are absent from letterPositions and are
        // ignored.
        if (letterPositions.get(s) != null) {
            int position = letterPositions.get(s);
            // Example: with cities lettered A, A, B and one header view, letterPositions holds B
            // at 2, so touching B selects list row 3.
            listView.setSelection(position + listView.getHeaderViewsCount());

            letterOverlay.setText(letters[position]);
            letterOverlay.setVisibility(View.VISIBLE);
            // Cancelling the pending hide before reposting keeps the bubble visible until 1500 ms
            // after the last letter change of a drag.
            handler.removeCallbacks(hideOverlayTask);
            handler.postDelayed(hideOverlayTask, 1500);
        }
    }

    private class OverlayHideTask implements Runnable {
        @Override
        public void run() {
            letterOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over the activity's cities list. It shows a section letter above a row whenever that
     * row's letter differs from the row before it.
     */
    private class CityListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String,Object>> cities;

        public CityListAdapter(List<Map<String,Object>> cities) {
            inflater = LayoutInflater.from(context);
            this.cities = cities;
            // Replaces the activity's shared index, so onTouchingLetterChanged uses the index
            // built by the most recent adapter.
            letterPositions = new HashMap<String,Integer>();
            letters = new String[cities.size()];
            for (int i = 0; i < cities.size(); i++) {
                String currentStr = (String)cities.get(i).get("letter");
                // The first row is compared against a single space, so it always starts a section
                // unless its letter is itself a space.
                String previewStr = (i - 1) >= 0 ? (String)cities.get(i - 1).get("letter") : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = (String)cities.get(i).get("letter");
                    // If a letter appears in two separate runs, the later run's start overwrites
                    // the earlier one here.
                    letterPositions.put(name, i);
                    letters[i] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reuses recycled rows through the holder in the view tag. The section letter is set or
         * hidden on every call because a recycled row may come from a different position.
         */
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            CityViewHolder holder = null;

            if (view == null) {
                view = inflater.inflate(R.layout.city_list_item, null);
                holder = new CityViewHolder();
                holder.alphaView = (TextView)view.findViewById(R.id.alpha);
                holder.nameView = (TextView)view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (CityViewHolder)view.getTag();
            }

            holder.nameView.setText((String)cities.get(position).get("city_name"));
            String currentStr = (String)cities.get(position).get("letter");
            String previewStr = (position - 1) >= 0 ? (String)cities.get(position - 1).get("letter") : " ";
            if (!previewStr.equals(currentStr)) {
                holder.alphaView.setVisibility(View.VISIBLE);
                holder.alphaView.setText(currentStr);
            } else {
                holder.alphaView.setVisibility(View.GONE);
            }
            return view;
        }

        private class CityViewHolder {
            TextView alphaView;
            TextView nameView;
        }
    }
}
