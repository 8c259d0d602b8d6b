/*
 * Lets the user tick hobbies from a fixed list of fifteen and returns the ticked ones to the
 * caller. The caller's "hobby_list" strings pre-tick matching entries after trimming. A tap
 * toggles that row's "checked" flag in hobbyItems. The confirm button returns a new "hobby_list"
 * in the fixed list's order with RESULT_OK. Going back through the left header sets no result.
 */
package com.tormelia.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.main.HeaderLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HobbyActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Fixed choices in display order. An incoming name that is not in this array is never ticked,
     * so it drops out of the returned list.
     */
    private static final String[] HOBBIES = {
            "旅行", "摄影", "美食", "运动", "阅读", "音乐", "电影", "动漫",
            "游戏", "手绘", "DIY", "萌控", "K歌", "逛街", "广播"};
    /**
     * One map per hobby, holding the "hobby" name and a Boolean "checked" flag. The adapter, the
     * tap handler and the confirm handler all share these maps.
     */
    List<Map<String, Object>> hobbyItems = new ArrayList<Map<String, Object>>();
    protected BaseApplication application;
    private Context context;
    private HeaderLayout header;
    private List<String> selectedHobbies;
    private ListView listView;
    private HobbyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_job_picker);
        application = (BaseApplication) getApplication();
        // The launching intent must carry "hobby_list", because initViews iterates it without a
        // null check.
        selectedHobbies = getIntent().getStringArrayListExtra("hobby_list");
        context = this;

        initViews();
    }

    private void initViews() {
        header = (HeaderLayout) findViewById(R.id.my_jobpicker_header);
        header.showRightText("兴趣爱好", "确定");
        header.rightLayout.setOnClickListener(this);
        header.leftLayout.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.job_list);

        Map<String, Object> map;
        for (int i = 0; i < HOBBIES.length; i++) {
            map = new HashMap<String, Object>();
            map.put("hobby", HOBBIES[i]);
            map.put("checked", false);
            // A hobby is ticked when any incoming name equals it after trimming, so " DIY " ticks
            // DIY. A duplicate name just ticks the same hobby again.
            for (String selected : selectedHobbies) {
                if (HOBBIES[i].equals(selected.trim())) {
                    map.put("checked", true);
                }
            }
            hobbyItems.add(map);
        }
        adapter = new HobbyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the Boolean and redraws the list so the row's check mark follows it.
        if ((Boolean) hobbyItems.get(position).get("checked")) {
            hobbyItems.get(position).put("checked", false);
        } else {
            hobbyItems.get(position).put("checked", true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.lt_header_left:
            case R.id.ib_header_left:
                super.onBackPressed();
                break;
            case R.id.lt_header_right:
            case R.id.ib_header_right:
                // This local list hides the field of the same name and leaves that field
                // unchanged.
                ArrayList<String> selectedHobbies = new ArrayList<String>();
                for (Map<String, Object> item : hobbyItems) {
                    if ((Boolean) item.get("checked")) {
                        selectedHobbies.add(item.get("hobby").toString().trim());
                    }
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("hobby_list", selectedHobbies);
                setResult(RESULT_OK, data);
                super.onBackPressed();
                break;
        }
    }

    public class HobbyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hobbyItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_hobbys_item,
                        null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_hobby);
                holder.checkedView = (LinearLayout) convertView.findViewById(R.id.lt_hobby_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(hobbyItems.get(position).get("hobby").toString());
            // Unticked rows use INVISIBLE, so the mark's space stays in the row layout.
            if ((Boolean) hobbyItems.get(position).get("checked")) {
                holder.checkedView.setVisibility(View.VISIBLE);
            } else {
                holder.checkedView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            LinearLayout checkedView;
        }
    }
}
