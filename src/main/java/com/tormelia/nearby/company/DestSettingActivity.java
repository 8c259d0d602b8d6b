/*
 * Edits a route made of a departure name plus an ordered list of destinations, received and
 * returned under the extra destsList. On create, the first map is split off into an editable
 * header field, and a trailing placeholder row is appended that opens a picker. Picked
 * destinations come back through onActivityResult and are inserted before the placeholder.
 * Confirming puts the departure back at index 0, drops the placeholder and returns the list with
 * RESULT_OK. The list dests is shared by the activity and its inner adapter, so each change to it
 * ends with notifyDataSetChanged.
 */
package com.tormelia.nearby.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.ToastUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.HeaderLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置线路目的地
 */
public class DestSettingActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText departEdit;
    private ListView listView;
    /**
     * Picker mode from the type extra, defaulting to 2 when absent; 1 selects LocationPickActivity
     * and any other value selects CityPickActivity.
     */
    private int destType;
    private BaseAdapter adapter;
    /**
     * Holds the rows shown in the list, which end with the placeholder row while the screen is
     * open; the departure is kept out of it until confirm.
     */
    ArrayList<Map<String, Object>> dests = new ArrayList<Map<String, Object>>();
    private Context context;

    private HeaderLayout header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_dests_list);
        context = this;
        header = (HeaderLayout) findViewById(R.id.company_dest_list_header);
        header.showRightText("设置路线", "确定");
        header.leftLayout.setOnClickListener(this);
        header.rightLayout.setOnClickListener(this);
        header.rightText.setOnClickListener(this);

        // The caller must send at least one map, the first being the departure; an empty list
        // makes addDepartureHeader throw.
        dests = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("destsList");
        destType = getIntent().getIntExtra("type", 2);
        listView = (ListView) findViewById(R.id.company_dest_list);
        listView.setOnItemClickListener(this);

        // Order matters: the departure must be removed before the placeholder is appended, and
        // both must happen before the adapter is attached.
        addDepartureHeader();
        addAddDestItem();

        adapter = new DestSettingAdapter();
        listView.setAdapter(adapter);
    }

    private void addDepartureHeader() {
        // This header is added to the ListView, so positions seen in onItemClick are shifted by
        // one against dests.
        View headerView = LayoutInflater.from(context).inflate(R.layout.company_dests_item_header, listView, false);
        String depName = (String) dests.get(0).get("name");
        departEdit = (EditText) headerView.findViewById(R.id.et_company_depart);
        departEdit.setText(depName);
        // After this removal dests holds destinations only; the departure is re-inserted on
        // confirm.
        dests.remove(0);
        listView.addHeaderView(headerView);
    }

    /**
     * The placeholder row carries only a name, the add-destination label, and no coordinates.
     */
    private void addAddDestItem() {
        Map<String, Object> loc = new HashMap<String, Object>();
        loc.put("name", "添加目的地");
        dests.add(loc);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.tv_header_right:
            case R.id.lt_header_right:
                Bundle data = new Bundle();
                String depName = ValueUtil.toTrimmedString(departEdit.getText());
                // A blank departure blocks confirming and shows a toast instead.
                if (depName != null && !"".equals(depName)) {
                    Map<String, Object> depLoc = new HashMap<String, Object>();
                    depLoc.put("name", depName);
                    // Example: with dests [A, B, placeholder] and departure D, this gives [D, A,
                    // B, placeholder], and the next line drops the placeholder to return [D, A,
                    // B].
                    dests.add(0, depLoc);
                    dests.remove(dests.size() - 1);
                    data.putSerializable("destsList", dests);

                    Intent intent = new Intent();
                    intent.putExtras(data);
                    setResult(RESULT_OK, intent);
                    super.onBackPressed();
                } else {
                    ToastUtil.showToast(context, "请设置出发地");
                }
                break;
            case R.id.lt_header_left:
            case R.id.ib_header_left:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because of the header view, list position p maps to dests index p-1, so position ==
        // dests.size() is the last row, the placeholder; with [A, placeholder] that is position 2.
        // Taps on the header or on other rows do nothing.
        if (position == dests.size()) {
            Intent intent;
            if (destType == 1) {
                intent = new Intent(context, LocationPickActivity.class);
            } else {
                intent = new Intent(context, CityPickActivity.class);
            }

            Bundle data = new Bundle();
            data.putInt("type", destType);
            intent.putExtras(data);
            // Request code 1202 is matched in onActivityResult, and the picker receives the same
            // type value.
            startActivityForResult(intent, 1202);
        }
    }

    /**
     * 回调方法，从第二个页面回来的时候会执行这个方法
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1202:
                if (resultCode == RESULT_OK) {
                    ArrayList<Map<String, Object>> acquiredDests = (ArrayList<Map<String, Object>>) data
                            .getSerializableExtra("destsList");
                    // The placeholder is removed before appending so new destinations land ahead
                    // of it, then addAddDestItem puts it back at the end. The result must carry a
                    // non-null destsList or addAll throws.
                    dests.remove(dests.size() - 1);
                    dests.addAll(acquiredDests);

                    addAddDestItem();
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    class DestSettingAdapter extends BaseAdapter {
        final DestSettingActivity activity = DestSettingActivity.this;

        private DestSettingAdapter() {
        }

        @Override
        public int getCount() {
            return dests.size();
        }

        @Override
        public Object getItem(int position) {
            return dests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DestItemHolder holder;
            // Reuses a recycled row's holder when one exists, so the child views are looked up
            // only once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.company_dests_item, null);
                holder = new DestItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_dest_item);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_dest_item_name);
                holder.divider = convertView.findViewById(R.id.dest_item_divider);
                holder.deleteButton = (LinearLayout) convertView.findViewById(R.id.lt_dest_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (DestItemHolder) convertView.getTag();
            }

            holder.nameText.setText((String) dests.get(position).get("name"));
            // The last row, which is the placeholder while the screen is set up, gets the end icon
            // and hides its divider and delete button, so the placeholder can't be deleted.
            if (position == dests.size() - 1) {
                (holder.icon).setImageResource(R.drawable.ic_dest_item_end);
                (holder.divider).setVisibility(View.GONE);
                (holder.deleteButton).setVisibility(View.GONE);
            } else {
                (holder.icon).setImageResource(R.drawable.ic_dest_item);
                (holder.divider).setVisibility(View.VISIBLE);
                (holder.deleteButton).setVisibility(View.VISIBLE);
            }
            // A new listener is set on every bind because a recycled row shows different positions
            // over time.
            holder.deleteButton.setOnClickListener(new RemoveItemClickListener(this, position));
            return convertView;
        }

        private class DestItemHolder {
            ImageView icon;
            TextView nameText;
            View divider;
            LinearLayout deleteButton;
        }
    }
}
