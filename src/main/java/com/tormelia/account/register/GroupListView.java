/*
 * Displays grouped data in one ListView by flattening it: each group becomes a title row followed
 * by its item rows, and InnerAdapter maps flat positions back to a section and row of the
 * GroupAdapter. A separate title view lies over the top of the list, and refreshTitle fills it
 * with the title of the section that holds firstVisibleItem. setAdapter must be called before
 * notifyDataSetChanged. After any change to the group data, notifyDataSetChanged recomputes the
 * positions and the pinned title.
 */
package com.tormelia.account.register;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表: a list of groups, each a title row followed by its rows, with the title of the group
 * at the top pinned over the list.
 */
public class GroupListView extends FrameLayout {
    OnItemClickListener onItemClickListener;
    InnerAdapter innerAdapter;
    AbsListView.OnScrollListener onScrollListener;
    int firstVisibleItem;
    View titleView;
    private final ListView listView;
    private GroupAdapter adapter;

    public interface OnItemClickListener {
        void onItemClick(GroupListView parent, View view, int section, int row);
    }

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setId(R.id.lv_group_list);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(new ItemClickListener(this));
        listView.setOnScrollListener(new ListScrollListener(this));
    }

    public void setAdapter(GroupAdapter groupAdapter) {
        adapter = groupAdapter;
        // The adapter field must be set first, because the InnerAdapter constructor reads the
        // group counts from it.
        innerAdapter = new InnerAdapter();
        listView.setAdapter(innerAdapter);
        // Replacing the adapter drops the old pinned title before a new one is made from section
        // 0, so only one title view sits over the list.
        if (titleView != null) {
            removeView(titleView);
        }
        titleView = adapter.getTitleView(0, null, this);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshTitle();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void notifyDataSetChanged() {
        innerAdapter.notifyDataSetChanged();
        refreshTitle();
    }

    void refreshTitle() {
        // With no groups the pinned title is hidden rather than left showing a stale title.
        boolean any = adapter != null && adapter.getGroupCount() > 0;
        titleView.setVisibility(any ? View.VISIBLE : View.GONE);
        if (any) {
            adapter.setTitle(titleView, adapter.getGroupTitle(innerAdapter.getSection(firstVisibleItem)));
        }
    }

    /** 分组数据 */
    public abstract static class GroupAdapter {
        protected final GroupListView view;

        public GroupAdapter(GroupListView view) {
            this.view = view;
        }

        public abstract int getGroupCount();

        public abstract int getCount(int section);

        public abstract Object getItem(int section, int row);

        public abstract String getGroupTitle(int section);

        public abstract View getTitleView(int section, View convertView, ViewGroup parent);

        public abstract void setTitle(View sectionView, String sectionTitle);

        public abstract View getView(int section, int row, View convertView, ViewGroup parent);
    }

    /** The flat list: sectionPositions holds the position of each group's title row. */
    final class InnerAdapter extends BaseAdapter {
        List<Integer> sectionPositions = new ArrayList<Integer>();
        private int count;

        InnerAdapter() {
            rebuild();
        }

        private void rebuild() {
            sectionPositions = new ArrayList<Integer>();
            count = 0;
            // Worked example: groups of 3 and 2 rows give sectionPositions [0, 4] and count 7,
            // with positions 0 and 4 being titles.
            for (int s = 0; s < adapter.getGroupCount(); s++) {
                sectionPositions.add(count);
                count += 1 + adapter.getCount(s);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            rebuild();
            super.notifyDataSetChanged();
        }

        int getSection(int position) {
            int section = 0;
            // Finds the last group whose title position is at or before position; with [0, 4],
            // position 5 gives section 1 and position 3 gives section 0. An empty list yields 0.
            while (section + 1 < sectionPositions.size() && sectionPositions.get(section + 1) <= position) {
                section++;
            }
            return section;
        }

        private int getRow(int position) {
            // -1 marks the title row itself; position 5 with [0, 4] gives 5 - 4 - 1 = 0, the first
            // row of section 1.
            return position - sectionPositions.get(getSection(position)) - 1;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            int row = getRow(position);
            return row < 0 ? adapter.getGroupTitle(getSection(position)) : adapter.getItem(getSection(position), row);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep title views and row views in separate recycling pools, so the
            // convertView handed to getTitleView or getView is of the kind that method built.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getRow(position) < 0 ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Title rows are disabled, so the ListView treats only item rows as clickable.
            return getRow(position) >= 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int row = getRow(position);
            return row < 0 ? adapter.getTitleView(getSection(position), convertView, parent)
                    : adapter.getView(getSection(position), row, convertView, parent);
        }
    }
}
