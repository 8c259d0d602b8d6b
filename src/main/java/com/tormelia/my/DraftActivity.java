/*
 * Lists the current user's stored drafts from DraftDao and lets the user reopen, delete or clear
 * them. loadDrafts re-reads the whole store into drafts and runs after every store change. A tap
 * opens the matching editor with the draft's JSON and id, and a long press shows a popup menu
 * whose delete and clear items route to onClick. selectedPosition ties these steps together: a tap
 * or long press sets it, and the menu actions and onActivityResult read it.
 */
package com.tormelia.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.slidingfinish.SwipeBackActivity;
import com.tormelia.common.util.DateUtil;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.main.HeaderLayout;
import com.tormelia.nearby.company.CompanyWriteActivity;
import com.tormelia.nearby.remd.RemdWrite1Activity;
import com.tormelia.nearby.remd.RemdWrite2Activity;
import com.tormelia.storage.draft.DraftDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 草稿箱
 *
 * @className DraftActivity
 */
public class DraftActivity extends SwipeBackActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    ListView listView;
    private Context context;
    private BaseApplication application;
    private BaseAdapter adapter;
    private HeaderLayout header;
    /**
     * Store scoped to the current user's id. It is created in initViews before the first
     * loadDrafts.
     */
    private DraftDao draftStore;
    private String userId;
    PopupWindow popupWindow;
    /**
     * Row index of the last tapped or long-pressed draft. The menu actions and the editor result
     * act on this row.
     */
    private int selectedPosition;
    private LinearLayout emptyLayout;
    private LinearLayout reloadLayout;
    private final String TAG = "DraftActivity";
    /**
     * Backing list for DraftAdapter, cleared and refilled by loadDrafts.
     */
    public List<Map<String, Object>> drafts = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        context = this;
        application = (BaseApplication) getApplication();
        userId = BaseApplication.getCurrentUser().getUserId();
        initViews();
    }

    private void initViews() {
        header = (HeaderLayout) findViewById(R.id.common_list_header);
        header.showRightText("草稿", "");
        header.leftLayout.setOnClickListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.lt_no_data);
        ((TextView) findViewById(R.id.tv_no_data)).setText("还没有发送的内容都在这儿呢~");
        reloadLayout = (LinearLayout) findViewById(R.id.lt_empty_reload);
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.GONE);

        // The store and listView must both exist before loadDrafts, which reads the first and sets
        // the adapter and visibility of the second.
        draftStore = new DraftDao(userId);

        listView = (ListView) findViewById(R.id.common_list);
        loadDrafts();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Clears drafts and refills it from the store; a null or empty result shows the empty layout.
     * A new adapter is set only when at least one draft exists. When the list becomes empty, the
     * previous adapter stays on the hidden list.
     */
    private void loadDrafts() {
        Log.d("DraftActivity", "----开始查询数据库加载消息");
        drafts.clear();
        List<Map<String, Object>> temp = draftStore.getDraftList();
        if (temp != null && temp.size() > 0) {
            drafts.addAll(temp);
        }
        if (drafts.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new DraftAdapter();
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("DraftActivity", "item click position=" + position);
        Map<String, Object> entity = drafts.get(position);
        selectedPosition = position;
        Intent intent = null;
        // draft_type 1 opens a share editor chosen by the "type" field inside the stored JSON: 2
        // selects RemdWrite2Activity and anything else RemdWrite1Activity. draft_type 2 opens
        // CompanyWriteActivity, and any other type does nothing. onActivityResult handles both
        // request codes, 1001 and 1201.
        switch (ValueUtil.toInteger(entity.get("draft_type"))) {
            case 1://分享
                try {
                    if (NBSJSONObjectInstrumentation.init(ValueUtil.toTrimmedString(entity.get("json"))).optInt("type") == 2) {
                        intent = new Intent(context, RemdWrite2Activity.class);
                    } else {
                        intent = new Intent(context, RemdWrite1Activity.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Stored JSON that cannot be parsed leaves the draft unopened.
                    return;
                }
                intent.putExtra("draftJson", ValueUtil.toTrimmedString(entity.get("json")));
                intent.putExtra("draftId", ValueUtil.toTrimmedString(entity.get("_id")));
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;
            case 2://约伴
                intent = new Intent(context, CompanyWriteActivity.class);
                intent.putExtra("draftJson", ValueUtil.toTrimmedString(entity.get("json")));
                intent.putExtra("draftId", ValueUtil.toTrimmedString(entity.get("_id")));
                startActivityForResult(intent, 1201);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.lt_header_left:
            case R.id.ib_header_left:
                super.onBackPressed();
                break;
            case R.id.menu_delete:
                // Deletes the row picked by the last long press, then re-reads the store so the
                // list matches it.
                draftStore.deleteById(ValueUtil.toTrimmedString(drafts.get(selectedPosition).get("_id")));
                loadDrafts();
                dismissPopupMenu();
                break;
            case R.id.menu_clear:
                // Empties the store, then reloads, which leaves the empty layout showing.
                draftStore.clear();
                loadDrafts();
                dismissPopupMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is rebuilt on every long press, and the pressed row is recorded before the
        // popup is shown centred over popup_layout.
        showPopupMenu();
        selectedPosition = position;
        popupWindow.showAtLocation((View) findViewById(R.id.popup_layout), Gravity.CENTER, 0, 0);
        return true;
    }

    /**
     * Builds a full-screen, focusable popup with both the delete and clear items visible, but does
     * not show it. The clear item's first child, when it is a TextView, gets the draft-box label.
     * Both items send their clicks to this activity's onClick.
     */
    public void showPopupMenu() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.common_menu_popup, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setAnimationStyle(R.style.Popup_Animation_PushDownUp);
        popupWindow.setFocusable(true);

        contentView.setOnTouchListener(new DraftTouchListener(DraftActivity.this));

        LinearLayout deleteLayout = (LinearLayout) contentView.findViewById(R.id.menu_delete);
        LinearLayout clearLayout = (LinearLayout) contentView.findViewById(R.id.menu_clear);
        deleteLayout.setVisibility(View.VISIBLE);
        clearLayout.setVisibility(View.VISIBLE);
        View childView = clearLayout.getChildAt(0);
        if (childView != null && childView instanceof TextView) {
            ((TextView) childView).setText("清空草稿箱");
        }

        deleteLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
    }

    /**
     * Dismisses the popup only when it is showing, and then drops the reference. A popup that is
     * not showing stays referenced.
     */
    public void dismissPopupMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
            case 1201:
                // On RESULT_OK the selected row is removed from the in-memory list without
                // re-reading the store, and the size check skips a stale index. Any other result
                // reloads everything from the store.
                if (resultCode == RESULT_OK) {
                    if (drafts.size() > selectedPosition) {
                        drafts.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    loadDrafts();
                }
                break;
        }
    }

    /* 草稿适配器 */
    protected class DraftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return drafts.size();
        }

        @Override
        public Object getItem(int position) {
            return drafts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> entity = drafts.get(position);
            Log.d("DraftActivity", "getView entity=" + entity);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_draft_list_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_draft_title);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_draft_desc);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_draft_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only draft types 1 and 2 set a title.
            if (Integer.valueOf(1) == entity.get("draft_type")) {
                holder.titleView.setText("分享");
            } else if (Integer.valueOf(2) == entity.get("draft_type")) {
                holder.titleView.setText("约伴");
            }
            holder.descView.setText(ValueUtil.toTrimmedString(entity.get("desc")));
            // A missing create_time goes through ValueUtil.toLong; a positive value is converted
            // with DateUtil.toDate and shown in friendly form.
            long time = ValueUtil.toLong(entity.get("create_time"));
            // A create_time of 0 or less clears the time text.
            if (time > 0) {
                Date date = DateUtil.toDate(Long.valueOf(time));
                holder.timeView.setText(DateUtil.formatFriendly(date, "4"));
            } else {
                holder.timeView.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView descView;
            TextView timeView;
        }
    }
}
