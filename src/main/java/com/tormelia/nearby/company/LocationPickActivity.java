/*
 * Lets the user pick destinations from nearby or keyword points of interest using the map SDK's
 * PoiSearch, then returns them to the caller. Searching is asynchronous: searchPoi builds a query
 * scoped by the current city's code, and onPoiSearched fills poiList, which LocationListAdapter
 * shows. Each row tap marks that row selected, moves center to it and appends a name/lat/lng map
 * to chosenDests. The confirm button returns chosenDests under destsList with RESULT_OK, and back
 * leaves without a result.
 */
package com.tormelia.nearby.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.location.AreaCodes;
import com.tormelia.location.LocationListAdapter;
import com.tormelia.main.HeaderLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择坐标
 */
public class LocationPickActivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {
    private final String tag = "LocationPickActivity";

    private Context context;
    private BaseApplication app;

    private HeaderLayout header;

    private ListView listView;
    /**
     * Rows are maps with title, address, city_name, longitude, latitude and selectFlag. This list
     * object is shared with poiAdapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Map<String, Object>> poiList = new ArrayList<Map<String, Object>>();
    private LocationListAdapter poiAdapter;
    EditText searchEdit;

    /**
     * Centre point for the keyword-less nearby search, moved to the last tapped row.
     */
    private LatLng center;
    private String selectedTitle;

    private PoiSearch poiSearch;
    /**
     * Destinations gathered during this visit, in tap order; nothing removes entries, so tapping a
     * row twice adds it twice.
     */
    private ArrayList<Map<String, Object>> chosenDests = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);

        app = (BaseApplication) this.getApplication();
        setContentView(R.layout.company_location_pick);
        initViews();
    }

    private void initViews() {
        header = (HeaderLayout) findViewById(R.id.company_location_header);
        header.showRightText("添加目的地", "确定");
        header.leftLayout.setOnClickListener(this);
        header.rightLayout.setOnClickListener(this);
        header.rightText.setOnClickListener(this);

        listView = (ListView) this.findViewById(R.id.lv_location_list);
        listView.setOnItemClickListener(this);

        poiAdapter = new LocationListAdapter(context, poiList);
        listView.setAdapter(poiAdapter);

        searchEdit = (EditText) findViewById(R.id.company_dest_search);
        searchEdit.clearFocus();
        searchEdit.setOnEditorActionListener(new SearchActionListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));

        center = new LatLng(app.getLongitude(), app.getLatitude());
        // An empty keyword runs the nearby search around center as soon as the screen opens.
        searchPoi("");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.lt_header_right:
            case R.id.tv_header_right:
                Bundle data = new Bundle();
                // The list is returned even when empty, so the caller may receive no entries.
                data.putSerializable("destsList", chosenDests);

                Intent intent = new Intent();
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
                super.onBackPressed();
                break;
            case R.id.lt_header_left:
            case R.id.ib_header_left:
                super.onBackPressed();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(tag, "onItemClick 经纬度" + poiList.get(position).get("latitude") + "," + poiList.get(position).get("longitude"));

        // Clears every flag first so only one row shows as selected.
        for (Map<String, Object> loc : poiList) {
            loc.put("selectFlag", false);
        }

        poiList.get(position).put("selectFlag", true);
        // Shows the tick on the tapped view at once; notifyDataSetChanged below then redraws all
        // rows from the flags.
        view.findViewById(R.id.iv_loc_select).setVisibility(View.VISIBLE);

        // onPoiSearched stored these coordinates as Double values, so these casts hold.
        center = new LatLng((Double) poiList.get(position).get("latitude"), (Double) poiList.get(position).get("longitude"));
        selectedTitle = (String) poiList.get(position).get("title");
        poiAdapter.notifyDataSetChanged();

        // The appended map uses the keys lat, lng and name, and name is the key
        // DestSettingActivity reads for display.
        Map<String, Object> loc = new HashMap<String, Object>();
        loc.put("lat", poiList.get(position).get("latitude"));
        loc.put("lng", poiList.get(position).get("longitude"));
        loc.put("name", selectedTitle);
        chosenDests.add(loc);
    }

    /**
     * 按关键字进行 poi 搜索，关键字为空时搜索中心点附近
     *
     * @param keyValue
     *            搜索关键字
     */
    protected void searchPoi(String keyValue) {
        // The city code is looked up from app.getCityName() and scopes every search.
        String cityid = AreaCodes.getCodeByCity(app.getCityName());
        Log.d(tag, "poi搜索，cityCode==" + cityid);
        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
        PoiSearch.Query query = new PoiSearch.Query(keyValue, null, cityid);
        // Page size 100 with page 0 fetches only the first page of results.
        query.setLimitDiscount(false);
        query.setLimitGroupbuy(false);
        query.setPageSize(100);
        query.setPageNum(0);

        // A new PoiSearch is built for each call, and each one reports back to this activity.
        poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(this);
        // Only a null or empty keyword adds a bound, a 3000 radius around center; keyword searches
        // are limited by the city code alone.
        if (keyValue == null || "".equals(keyValue)) {
            LatLonPoint lp = new LatLonPoint(center.latitude, center.longitude);
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 3000, true));// 设置附近搜索的中心点以及区域
        }
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // rCode 0 is success, while 27 and 32 map to the network and key error strings. Any other
        // code is appended to the generic error text, so 99 gives error_other followed by 99.
        if (rCode == 0) {
            Log.d(tag, "poi 搜索成功");
            if (result != null) {// 搜索poi的结果
                List<PoiItem> poiItems = result.getPois(); // 取得第一页的poiitem数据，页数从数字0开始

                // An empty or missing page leaves the previous rows on screen and only shows
                // no_result.
                if (poiItems != null && poiItems.size() > 0) {
                    poiList.clear();
                    for (PoiItem item : poiItems) {
                        Map<String, Object> locMap = new HashMap<String, Object>();
                        locMap.put("title", item.getTitle());
                        locMap.put("address", item.getSnippet());
                        locMap.put("city_name", item.getCityName());
                        locMap.put("longitude", item.getLatLonPoint().getLongitude());
                        locMap.put("latitude", item.getLatLonPoint().getLatitude());
                        locMap.put("selectFlag", false);

                        Log.d(tag, "locList=" + poiList);
                        poiList.add(locMap);
                    }
                    poiAdapter.notifyDataSetChanged();
                    // Scrolls back to the top after each new result set.
                    listView.setSelection(0);
                } else {
                    ToastUtil.showToastResource(this, R.string.no_result);
                }
            } else {
                ToastUtil.showToastResource(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.showToastResource(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.showToastResource(this, R.string.error_key);
        } else {
            ToastUtil.showToast(this, getString(R.string.error_other) + rCode);
        }
    }

    /**
     * POI详情查询回调方法
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {

    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method service is available.
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);
        hideKeyboard();
        // Returning false lets the touch continue to the view after the keyboard is hidden.
        return false;
    }
}
