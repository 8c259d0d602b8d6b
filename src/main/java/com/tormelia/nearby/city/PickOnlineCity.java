/*
 * Lets the user pick a city from the fixed list in CityUtils and returns it to the caller.
 * CityUtils.cities and CityUtils.cityCodes are read as parallel arrays indexed by list position.
 * The adapter renders the names and marks the row whose name equals selectedCityName, which starts
 * from the caller's city_name extra. A row tap or a tap on the current-location row sets a
 * RESULT_OK intent with city_name and city_id and then closes the screen. The header's back area
 * closes it without setting a result.
 */
package com.tormelia.nearby.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.remd.CityUtils;

public class PickOnlineCity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private BaseApplication app;
    private HeaderLayout header;
    private ListView listView;
    private BaseAdapter adapter;
    private TextView locationText;
    private String selectedCityId = "";
    /**
     * The adapter compares each row's name against this in getView to decide which row shows the
     * check mark.
     */
    private String selectedCityName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_pick_city);
        context = PickOnlineCity.this;
        app = (BaseApplication)getApplication();
        header = (HeaderLayout)findViewById(R.id.pick_city_list_header);
        header.showRightText("选择城市", "");
        header.leftLayout.setOnClickListener(this);

        // getStringExtra returns null when the caller passed no city_name. equals(null) is then
        // false for every row, so no row is marked.
        selectedCityName = getIntent().getStringExtra("city_name");
        listView = (ListView)findViewById(R.id.online_city_list);
        adapter = new OnlineCityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        locationText = (TextView)findViewById(R.id.tv_city_h_loc);
        locationText.setText(app.getCityName());
        LinearLayout locaitonLayout = (LinearLayout)findViewById(R.id.lt_city_h_loc);
        locaitonLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch(v.getId()) {
            case R.id.lt_header_left:
                // No result is set here, so the caller receives RESULT_CANCELED.
                super.onBackPressed();
                break;
            case R.id.lt_city_h_loc:
                AppLog.debug("PickOnlineCity", "onClick " + locationText.getText());
                Intent res = new Intent();
                // The location row returns an empty city_id with the shown text, or with
                // app.getCityName() when the text is empty.
                res.putExtra("city_id", "");
                if (!TextUtils.isEmpty(locationText.getText())) {
                    res.putExtra("city_name", locationText.getText());
                } else {
                    res.putExtra("city_name", app.getCityName());
                }
                setResult(Activity.RESULT_OK, res);
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent res = new Intent();
        selectedCityName = CityUtils.cities[position];
        // Moves the check mark to the new selection before the screen closes.
        adapter.notifyDataSetChanged();
        res.putExtra("city_name", selectedCityName);
        res.putExtra("city_id", CityUtils.cityCodes[position]);
        setResult(Activity.RESULT_OK, res);
        super.onBackPressed();
    }

    /**
     * Adapter over CityUtils.cities. It holds no data of its own and reads the outer
     * selectedCityName.
     */
    class OnlineCityAdapter extends BaseAdapter {
        public OnlineCityAdapter() {
        }

        @Override
        public int getCount() {
            // The row count follows CityUtils.cities, and onItemClick reads cityCodes at the same
            // positions.
            return CityUtils.cities.length;
        }

        @Override
        public Object getItem(int position) {
            return CityUtils.cities[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views through the holder stored in the tag, so findViewById runs
         * only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OnlineCityViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.nearby_pick_city_item, null);
                holder = new OnlineCityViewHolder();
                holder.nameView = (TextView)convertView.findViewById(R.id.tv_online_city_name);

                holder.checkedView = (ImageView)convertView.findViewById(R.id.iv_city_checked);
                convertView.setTag(holder);
            } else {
                holder = (OnlineCityViewHolder)convertView.getTag();
            }
            holder.nameView.setText(CityUtils.cities[position]);
            // The comparison is by name, so if two entries share a name, both get the check mark.
            if (CityUtils.cities[position].equals(selectedCityName)) {
                holder.checkedView.setVisibility(View.VISIBLE);
            } else {
                holder.checkedView.setVisibility(View.GONE);
            }

            return convertView;
        }

        class OnlineCityViewHolder {
            TextView nameView;
            ImageView checkedView;
        }

    }
}
