/*
 * Lists the tags from TagData and returns the one the user taps. onCreate reads the current tag
 * from the "tag" extra, and each row whose name equals it shows a check icon. Entry 0 of
 * TagData.names and descs is never listed: list position p shows entry p+1, while the row icon
 * comes from getPickDrawableIds at index p. A tap returns the chosen name in the "returnStr" extra
 * with RESULT_OK and closes the screen. The header's left button closes the screen without setting
 * a result.
 */
package com.tormelia.nearby.remd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.main.HeaderLayout;

public class TagPickerActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected BaseApplication application;
    private Context context;
    private HeaderLayout header;
    private ListView listView;
    private BaseAdapter adapter;
    private String selectedTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        context = this;
        application = (BaseApplication) getApplication();
        // Stays null when the caller passes no "tag" extra, and then no row is checked.
        selectedTag =  getIntent().getStringExtra("tag");
        initViews();
    }

    private void initViews() {
        header = (HeaderLayout) findViewById(R.id.common_list_header);
        header.showRightText("选择标签", "");

        header.leftLayout.setOnClickListener(this);
        header.rightLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.common_list);
        adapter = new TagListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Applies the same +1 offset as the adapter, so tapping row 0 returns TagData.names[1].
        selectedTag = TagData.names[position+1];
        adapter.notifyDataSetChanged();
        intent.putExtra("returnStr", selectedTag);
        setResult(RESULT_OK, intent);
        // The result is set before the screen closes, so the caller receives "returnStr".
        super.onBackPressed();
    }

    class TagListAdapter extends BaseAdapter {

        public TagListAdapter() {
        }

        @Override
        public int getCount() {
            // Leaves out entry 0. For example, 6 names give 5 rows.
            return TagData.names.length - 1;
        }

        @Override
        public Object getItem(int position) {
            return TagData.names[position + 1];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TagItemHolder holder;
            if (convertView == null) {
                // Inflates with a null parent, so the layout params of the item layout's root are
                // not applied.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.nearby_remd_tag_item, null);
                holder = new TagItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_tag_pick);
                holder.name = (TextView) convertView.findViewById(R.id.tv_tag_pick_name);
                holder.desc = (TextView) convertView.findViewById(R.id.tv_tag_pick_desc);
                holder.checkedIcon = (ImageView) convertView.findViewById(R.id.iv_tag_checked);
                convertView.setTag(holder);
            } else {
                holder = (TagItemHolder) convertView.getTag();
            }

            // The icon array is indexed by position without the +1 offset, so it must line up with
            // names starting at entry 1. The array is fetched again on every bind.
            holder.icon.setImageResource(TagData.getPickDrawableIds(context)[position]);
            holder.name.setText( TagData.names[position + 1]);
            holder.desc.setText(TagData.descs[position + 1]);
            // The check icon is set visible or gone explicitly on each bind, because recycled rows
            // keep the visibility from their previous position.
            if (TagData.names[position + 1].equals(selectedTag)) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkedIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        class TagItemHolder {
            ImageView icon;
            TextView name;
            TextView desc;
            ImageView checkedIcon;
        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Only the two left header ids close the screen, and clicks on any other id do nothing.
        switch (v.getId()) {

            case R.id.lt_header_left:
            case R.id.ib_header_left:
                super.onBackPressed();
                break;

        }
    }
}
