/*
 * Lets the user pick destination cities, either from a province-grouped list or from a keyword
 * search, and returns them to the caller as a serialized list under the "destsList" extra.
 * onCreate wires the header, the letter sidebar and a floating letter overlay, then calls
 * loadCities. loadCities parses cached JSON for the pick type, or requests the grouped list from
 * the server with listener objects built around this activity. parseCityList fills cityGroups and
 * builds a ProvinceAdapter, whose constructor records the first row of each letter so
 * onTouchingLetterChanged can jump there. The overlay TextView is added straight to the
 * WindowManager in initOverlay and removed in onDestroy.
 */
package com.tormelia.nearby.company;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.dialog.DialogHelper;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.city.LetterListView;
import com.tormelia.storage.cache.UserCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPickActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        LetterListView.OnTouchingLetterChangedListener {

    /**
     * Same object as this, set in onCreate; used wherever a Context is needed for inflating,
     * dialogs and adapters.
     */
    Context hostContext;
    private BaseApplication app;
    /**
     * Read from the "type" extra with 2 as default; it keys the city cache, and the value 3
     * requests foreign cities.
     */
    int pickType;

    /**
     * Created lazily on the first search and reused afterwards, so showError and the parse methods
     * can dismiss the same instance.
     */
    private Dialog progressDialog;

    private HeaderLayout header;
    EditText searchEdit;

    private ListView cityListView, searchListView;
    private BaseAdapter adapter;
    /**
     * One map per province with keys province_name, letter and cityList; ProvinceAdapter holds
     * this same list instance, so a reload that clears and refills it only needs
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> cityGroups = new ArrayList<Map<String, Object>>();
    private LetterListView letterListView;
    /**
     * Maps a letter to the first row position of its group; replaced by every ProvinceAdapter
     * constructor.
     */
    private HashMap<String, Integer> letterIndex;
    /**
     * Sized to the province count and filled only at the first row of each letter group, so it is
     * read with positions taken from letterIndex.
     */
    private String[] letters;
    private Handler handler;
    private TextView overlayText;
    private HideOverlayTask hideOverlayTask;
    private WindowManager windowManager;
    UserCache cityCache;
    /**
     * Kept as an ArrayList because Bundle.putSerializable needs a Serializable, which ArrayList is
     * and the List interface is not.
     */
    ArrayList<Map<String, Object>> selectedCities = new ArrayList<>();
    /**
     * Rows of the last search, each with city_id and name, bound by the SimpleAdapter in
     * parseSearchResults.
     */
    List<Map<String, Object>> searchResults = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_city_pick);
        hostContext = this;
        app = (BaseApplication) getApplication();
        cityCache = new UserCache(hostContext);
        header = (HeaderLayout) findViewById(R.id.company_city_pick_header);
        header.showRightText("设置目的地", "确定");
        header.leftLayout.setOnClickListener(this);
        header.rightLayout.setOnClickListener(this);

        // Any caller that omits the extra gets type 2, which loadCities treats as domestic.
        pickType = getIntent().getIntExtra("type", 2);

        // cityListView must be found before loadCities runs, because a cache hit builds and sets
        // the adapter synchronously.
        cityListView = (ListView) findViewById(R.id.city_list);
        letterListView = (LetterListView) findViewById(R.id.cityLetterListView);
        letterListView.setOnTouchingLetterChangedListener(this);
        letterIndex = new HashMap<>();
        handler = new Handler();
        hideOverlayTask = new HideOverlayTask();
        // The overlay must exist before any sidebar touch, since onTouchingLetterChanged writes to
        // overlayText.
        initOverlay();

        // type 3 selects foreign cities
        loadCities(pickType == 3);
        cityListView.setOnItemClickListener(this);

        searchEdit = (EditText) findViewById(R.id.company_city_pick_search);
        searchEdit.setOnEditorActionListener(new CityPickSearchListener(this));
        searchEdit.setHint("城市名");
        searchListView = (ListView)findViewById(R.id.city_search_list);
        searchListView.setOnItemClickListener(this);
    }

    /**
     * Shows the progress dialog before queuing the request; the dialog stays up until
     * parseSearchResults or showError dismisses it.
     */
    final void searchCities(String keyword, boolean isForeign) {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createDialog(hostContext);
        }
        DialogHelper.showDialog(progressDialog);

        String url = ApiUrls.areaSearchUrl();
        Map<String, String> params = ApiUrls.createCommonParams();
        params.put("json","{is_foreign:"+isForeign+"}");
        // JSONObject.quote escapes quotes and backslashes in the keyword; for example keyword
        // Paris with isForeign true gives {keyword:"Paris",is_foreign:true} followed by a space.
        params.put("json","{keyword:"+JSONObject.quote(keyword)+",is_foreign:"+isForeign+"} ");
        Log.d("CityPickActivity", "----请求url:" + url + ", params:" + params);
        JsonMapRequest request = new JsonMapRequest(url, params, new CitySearchResponseListener(this), new CityListErrorListener(this));
        app.addRequest(request);
    }

    /**
     * Tries the cache for this pickType first and only goes to the network when nothing was cached
     * or the cached text yielded no province.
     */
    private void loadCities(boolean foreign) {
        String cacheStr = cityCache.loadCacheByType(pickType);
        if(cacheStr != null) {
            parseCityList(cacheStr, false);
            AppLog.debug("CityPickActivity","----"+cityGroups);
            // A cached string that parses to zero groups falls through to the request, so an empty
            // or unparseable cache is refreshed.
            if( cityGroups.size() > 0 ) {
                return;
            }
        }

        String url = ApiUrls.areaGroupCitiesUrl();
        Map<String, String> params = ApiUrls.createCommonParams();
        params.put("json", "{is_foreign:" + foreign + "}");
        Log.d("CityPickActivity", "----请求url:" + url + ", params:" + params);
        JsonMapRequest request = new JsonMapRequest(url, params, new CityListResponseListener(this), new CityListErrorHandler(this));
        app.addRequest(request);
    }

    /**
     * With isDataReload true the adapter must already exist; with false a new ProvinceAdapter is
     * built, which also rebuilds the letter index.
     */
    final void parseCityList(String jsonRenderCities, boolean isDataReload) {
        try {
            // Cleared first so both a reload and a first load replace the groups instead of
            // appending.
            cityGroups.clear();
            // The response must be an object with a "list" array; getJSONArray throws otherwise,
            // and the catch leaves cityGroups empty and the list view unchanged.
            JSONArray provinces = NBSJSONObjectInstrumentation.init(jsonRenderCities).getJSONArray("list");
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject obj = provinces.getJSONObject(i);
                Map<String, Object> item = new HashMap<String, Object>();

                // optJSONArray yields null when "cities" is missing, so such a province is
                // skipped, as is one with an empty array.
                JSONArray cities = obj.optJSONArray("cities");
                if ( cities != null && cities.length() > 0 ) {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int j = 0 ; j < cities.length(); j++) {
                        JSONObject cityJson = cities.optJSONObject(j);
                        String province = ValueUtil.getString(obj, "name");
                        AppLog.debug("CityPickActivity", "====" + cityJson);
                        // A city is kept only when its province has a non-empty name, so a
                        // nameless province ends with an empty list and is dropped at the size
                        // check below.
                        if( !ValueUtil.isEmpty(province) ) {
                            Map<String, Object> city = new HashMap<String, Object>();
                            // optString gives an empty string when id or name is missing, so every
                            // stored city has both keys.
                            city.put("city_id", cityJson.optString("id"));
                            city.put("city_name", cityJson.optString("name"));
                            list.add(city);
                        }
                    }

                    // Only provinces with at least one kept city become groups, so every group has
                    // a non-empty cityList for its grid.
                    if ( list.size() > 0 ) {
                        item.put("province_name", ValueUtil.getString(obj, "name"));
                        item.put("letter", ValueUtil.getString(obj, "letter"));
                        item.put("cityList", list);
                        cityGroups.add(item);
                    }
                }
            }
            if ( isDataReload ) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new ProvinceAdapter(cityGroups);
                cityListView.setAdapter(adapter);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike parseCityList, the "list" array here holds cities directly, each turned into a map
     * with city_id and name.
     */
    final void parseSearchResults(String jsonRenderCities) {
        try {
            searchResults.clear();
            JSONArray provinces = NBSJSONObjectInstrumentation.init(jsonRenderCities).getJSONArray("list");
            AppLog.debug("CityPickActivity","jsonRenderSearch"+jsonRenderCities);
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject obj = provinces.getJSONObject(i);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("city_id", obj.optString("id"));
                item.put("name", obj.optString("name"));
                searchResults.add(item);
            }
            // Maps the "name" key to the R.id.name view of city_list_item for every row.
            SimpleAdapter adapter = new SimpleAdapter(hostContext, searchResults,
                    R.layout.city_list_item, new String[] { "name"},
                    new int[] { R.id.name});
            searchListView.setAdapter(adapter);
            // Switches from browsing to results by hiding the province list and the sidebar;
            // nothing in this class shows them again.
            searchListView.setVisibility(View.VISIBLE);
            cityListView.setVisibility(View.GONE);
            letterListView.setVisibility(View.GONE);

            // The dialog is dismissed here on success and in the catch when parsing fails.
            DialogHelper.dismissDialog(progressDialog);

        }catch (JSONException e){
            e.printStackTrace();
            DialogHelper.dismissDialog(progressDialog);
        }
    }

    /**
     * A null message skips the toast but still dismisses the dialog.
     */
    final void showError(String msg) {
        if (msg != null) ToastUtil.showToast(this, msg);
        DialogHelper.dismissDialog(progressDialog);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        int id = v.getId();
        // The left header layout and button both leave without setting a result; the right layout
        // confirms the current selection.
        switch (id) {
            case R.id.lt_header_left:
            case R.id.ib_header_left:
                super.onBackPressed();
                break;
            case R.id.lt_header_right:
                // The result is RESULT_OK even when selectedCities is empty.
                Bundle bundle = new Bundle();
                bundle.putSerializable("destsList", selectedCities);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                super.onBackPressed();
                break;
        }
    }



    /**
     * Both cityListView and searchListView send taps here, and the index is always looked up in
     * searchResults; the size check ignores any index at or past its end.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        if ( searchResults != null && searchResults.size() > index) {
            // The tapped city is appended to any earlier picks, and the whole list is returned at
            // once as the activity closes.
            selectedCities.add(searchResults.get(index));
            Bundle bundle = new Bundle();
            bundle.putSerializable("destsList", selectedCities);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    /**
     * 城市GridView的adapter
     */
    private class CityGridAdapter extends BaseAdapter {

        /**
         * Shares the list stored under cityList in the province map, so a "checked" flag written
         * there shows on the next getView.
         */
        List<Map<String, Object>> cities;

        public CityGridAdapter(List<Map<String, Object>> cities) {
            this.cities = cities;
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            // Inflates and tags a holder only for new cells; recycled cells reuse the holder from
            // the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(hostContext).inflate(R.layout.company_city_grid_item, null);
                holder = new GridViewHolder();
                holder.cityNameView = (TextView) convertView.findViewById(R.id.city_name);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            holder.cityNameView.setText((String) cities.get(position).get("city_name"));
            // Both branches set text colour and background, so a recycled cell never keeps the
            // look of a previous city.
            if( ValueUtil.toBoolean(cities.get(position).get("checked")) ) {
                holder.cityNameView.setTextColor(hostContext.getResources().getColor(R.color.white));
                holder.cityNameView.setBackgroundResource(R.drawable.btn_tag_selected);
            } else {
                holder.cityNameView.setTextColor(hostContext.getResources().getColor(R.color.tv_content));
                holder.cityNameView.setBackgroundResource(R.color.white);
            }
            return convertView;
        }

        private class GridViewHolder {
            TextView cityNameView;
        }
    }

    class ProvinceAdapter extends BaseAdapter {
        /**
         * Reference to the enclosing activity for helper objects created by this adapter.
         */
        final CityPickActivity activity = CityPickActivity.this;

        private List<Map<String, Object>> provinces;
        private LayoutInflater inflater = LayoutInflater.from(hostContext);

        public ProvinceAdapter(List<Map<String, Object>> provinces) {
            this.provinces = provinces;
            // The constructor writes the activity's letterIndex and letters, so building a new
            // adapter resets the sidebar jump targets.
            letterIndex = new HashMap<String, Integer>();
            letters = new String[provinces.size()];
            String currentStr;
            // remember the first position of each letter
            for (int j = 0; j < provinces.size(); j++) {
                // Row 0 is compared with a single space, so it starts a group unless its letter is
                // a space; for letters A, A, B this gives letterIndex {A:0, B:2} and letters [A,
                // null, B].
                String previewStr = (j-1) >= 0 ? (String) provinces.get(j - 1).get("letter") : " ";
                currentStr = (String) provinces.get(j).get("letter");
                if (!previewStr.equals(currentStr)) {
                    String name = (String) provinces.get(j).get("letter");
                    letterIndex.put(name, j);
                    letters[j] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return provinces.size();
        }

        @Override
        public Object getItem(int position) {
            return provinces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProvinceViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.company_city_item, null);
                holder = new ProvinceViewHolder();
                holder.divider = convertView.findViewById(R.id.company_city_divider);
                holder.alphaView = (TextView) convertView.findViewById(R.id.alpha);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ProvinceViewHolder) convertView.getTag();
            }

            // A row shows the province name, while its cities go in the grid below.
            holder.nameView.setText((String) provinces.get(position).get("province_name"));

            String currentStr = (String) provinces.get(position).get("letter");
            // Uses the same rule as the constructor, so the letter header shows exactly at the
            // rows stored in letterIndex and the divider shows on the others.
            String previewStr = (position - 1) >= 0 ? (String) provinces.get(position - 1).get("letter") : " ";
            if (!previewStr.equals(currentStr)) {
                holder.alphaView.setVisibility(View.VISIBLE);
                holder.alphaView.setText(currentStr);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.alphaView.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            }

            // The cast holds for lists built by parseCityList, which stores an ArrayList; a new
            // grid adapter and listener are bound on every getView, including recycled rows.
            ArrayList<Map<String, Object>> citiList = (ArrayList<Map<String, Object>>) provinces.get(position).get("cityList");
            CityGridAdapter adapter = new CityGridAdapter(citiList);
            GridView cityGridView = (GridView) convertView.findViewById(R.id.company_city_grid);
            cityGridView.setAdapter(adapter);
            // The toggle listener gets this grid's list and adapter, so it can work on the cities
            // of this province only.
            CityToggleListener listener = new CityToggleListener(this, citiList, adapter);
            cityGridView.setOnItemClickListener(listener);
            return convertView;
        }

        private class ProvinceViewHolder {
            View divider;
            TextView alphaView;
            TextView nameView;
        }
    }

    /**
     * The overlay starts invisible and shows the current letter over the activity while the
     * sidebar is touched.
     */
    private void initOverlay() {
        overlayText = (TextView) LayoutInflater.from(this).inflate(R.layout.city_overlay, null);
        overlayText.setVisibility(View.INVISIBLE);
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE keep the overlay from taking key focus or
        // touches from the list beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayText, lp);
    }

    private class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            // Runs on the handler after the delay set in onTouchingLetterChanged.
            overlayText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Letters that start no province group have no entry, so touching them does nothing.
        if (letterIndex.get(s) != null) {
            int position = letterIndex.get(s);
            cityListView.setSelection(position);
            // letters at a group's first row holds that group's letter, which is the letter just
            // touched.
            overlayText.setText(letters[position]);
            overlayText.setVisibility(View.VISIBLE);
            // Removing the pending task first restarts the 1500 ms timer on each letter change, so
            // the overlay hides 1.5 seconds after the last one.
            handler.removeCallbacks(hideOverlayTask);
            handler.postDelayed(hideOverlayTask, 1500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay was added to the WindowManager rather than the activity layout, so it has to
        // be removed here or its window outlives the activity.
        if (windowManager != null && overlayText != null)
            windowManager.removeView(overlayText);
    }
}
