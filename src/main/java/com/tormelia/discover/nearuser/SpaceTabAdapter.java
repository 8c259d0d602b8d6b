/*
 * List adapter for the tabbed body of a user's space page; currentTab chooses what the rows show.
 * Tab 0 shows circle entries, tab 1 shows album thumbnails three per row, and tab 2 shows the
 * "more" items. Tabs 0 and 1 fall back to a single empty-state row when they have no data.
 * switchTab changes the tab and redraws, and getCount and getView test the same conditions so the
 * row count matches the rows built. An adapter made with the sealed constructor ignores tabs and
 * shows one sealed-notice row.
 */
package com.tormelia.discover.nearuser;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.ImageBrowserActivity;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.discover.circle.CircleListAdapter;
import com.tormelia.storage.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceTabAdapter extends BaseAdapter {

    private Context context = null;
    private BaseApplication app;
    private List<Map<String, Object>> circleList;
    /**
     * getCount, getView and getAlbumView read "imgSmallList" as the thumbnail URL list;
     * ImageClickListener also passes "imgBigList" to the image browser.
     */
    private HashMap<String, Object> albumData;
    /**
     * Tab index: 0 circles, 1 album, 2 more; any other value gives zero rows.
     */
    private int currentTab = 0;
    private View emptyView = null;
    private View albumView = null;

    private ViewGroup.LayoutParams layoutParams = null;

    private List<Map<String, Object>> moreItems;

    private ImageLoader imageLoader;
    /**
     * When true, getCount and getView use only the context, so the lists, app and image loader may
     * stay unset as the sealed constructor leaves them.
     */
    private boolean isSealed = false;

    /**
     * Keeps references to the caller's lists and map, so changes made to them show after
     * notifyDataSetChanged. The image loader is built on the app's request queue.
     */
    public SpaceTabAdapter(Context context, BaseApplication app, HashMap<String, Object> albumData,
                           List<Map<String, Object>> circleList, List<Map<String, Object>> moreItems) {
        this.context = context;
        this.app = app;
        this.circleList = circleList;
        this.albumData = albumData;

        this.moreItems = moreItems;

        imageLoader = ImageLoader.create(app.getRequestQueue());
    }

    /**
     * Sealed-mode constructor: sets only the context and the flag.
     */
    public SpaceTabAdapter(Context context, boolean isSealed) {
        this.context = context;
        this.isSealed = isSealed;
    }

    @Override
    public int getCount() {
        int count = 1;
        if (isSealed) {
            return 1;
        }
        switch (currentTab) {
            case 0:
                // A null or empty circle list still yields one row, so the empty view can show.
                if (circleList != null && circleList.size() > 0) {
                    count = circleList.size();
                } else {
                    count = 1;
                }
                break;
            case 1:
                // Rows are thumbnails divided by three, rounded up: 7 thumbnails give 2 + 1 = 3
                // rows, and 6 give 2.
                if (albumData != null && albumData.containsKey("imgSmallList") && ((ArrayList<String>) albumData.get("imgSmallList")).size() > 0) {
                    // three images per row
                    int size = ((ArrayList<String>) albumData.get("imgSmallList")).size();
                    if (size % 3 == 0) {
						count = size / 3;
					} else {
						count = size / 3 + 1;
					}
                } else {
                    count = 1;
                }
                AppLog.debug("SpaceTabAdapter", "albumData= count ==" + count);
                AppLog.debug("SpaceTabAdapter", "albumData= data ==" + albumData);
                break;
            case 2:
                // Unlike the other tabs, there is no empty-state row here: a null list gives zero
                // rows.
                if (moreItems != null) {
                    count = moreItems.size();
                } else {
                    count = 0;
                }
                break;
            default:
                count = 0;
                break;

        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing object here, so the position itself is returned.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each tab builds a fresh row and does not reuse the recycled view. Its branch tests mirror
     * getCount, so an empty tab 0 or 1 gets exactly the one empty row counted there. Tabs other
     * than 0 to 2 have zero rows, so the switch needs no default.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {


        AppLog.debug("SpaceTabAdapter", "seal=" + isSealed);

        if (isSealed) {

            v = LayoutInflater.from(context).inflate(R.layout.space_seal, null);

        } else {

            switch (currentTab) {
                case 0:
                    if (circleList != null && circleList.size() > 0) {
                        // A new CircleListAdapter is made for every row and asked only for this
                        // position's view.
                        v = new CircleListAdapter(context, app, circleList).getView(position, null, parent);
                    } else {
                        v = createEmptyView(position, null);
                    }
                    break;
                case 1:
                    if (albumData != null && albumData.containsKey("imgSmallList") && ((ArrayList<String>) albumData.get("imgSmallList")).size() > 0) {
                        v = getAlbumView(position, albumView, parent);
                    } else {
                        v = createEmptyView(position, null);
                    }
                    break;
                case 2:
                    v = getMoreView(position, null, parent);
                    break;
            }

        }


        return v;
    }

    /**
     * 创建空数据View
     */
    private View createEmptyView(int position, View convertView) {
        // Callers always pass null, so this inflates the common empty-list layout each time. It
        // shows the no-data block and hides the reload block.
        EmptyViewHolder viewHolder = new EmptyViewHolder();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_empty_list, null);

            viewHolder.emptyLayout = (LinearLayout) convertView.findViewById(R.id.lt_no_data);
            viewHolder.reloadLayout = (LinearLayout) convertView.findViewById(R.id.lt_empty_reload);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmptyViewHolder) convertView.getTag();
        }

        viewHolder.emptyLayout.setVisibility(View.VISIBLE);
        viewHolder.reloadLayout.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Row position covers thumbnails 3*position to 3*position+2. For example, row 2 of a
     * 7-thumbnail album fills only the first slot, with index 6.
     */
    public View getAlbumView(int position, View v, ViewGroup parent) {
        AlbumViewHolder viewHolder = new AlbumViewHolder();

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.space_list_album_item, null);

            viewHolder.albumImage1 = (ImageView) v.findViewById(R.id.ic_album_1);
            viewHolder.albumImage2 = (ImageView) v.findViewById(R.id.ic_album_2);
            viewHolder.albumImage3 = (ImageView) v.findViewById(R.id.ic_album_3);

            v.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) v.getTag();
        }

        ArrayList<String> smallImageList = (ArrayList<String>) albumData.get("imgSmallList");

        // A slot is loaded only when its index exists. Slots past the end are not touched, so they
        // keep the visibility the inflated layout gives them.
        if (position * 3 < smallImageList.size()) {
            viewHolder.albumImage1.setVisibility(View.VISIBLE);
            imageLoader.display(smallImageList.get(position * 3), viewHolder.albumImage1, 0, R.drawable.img_default);
        }
        if ((position) * 3 + 1 < smallImageList.size()) {
            viewHolder.albumImage2.setVisibility(View.VISIBLE);
            Log.d("SpaceTabAdapter", "loadImageView:" + smallImageList.get(position * 3 + 1));
            imageLoader.display(smallImageList.get(position * 3 + 1), viewHolder.albumImage2, 100, R.drawable.img_default);
        }
        if ((position) * 3 + 2 < smallImageList.size()) {
            viewHolder.albumImage3.setVisibility(View.VISIBLE);
            imageLoader.display(smallImageList.get(position * 3 + 2), viewHolder.albumImage3, 100, R.drawable.img_default);
        }

        // Listeners go on all three slots, even unfilled ones; ImageClickListener checks the index
        // against the list size before opening anything.
        viewHolder.albumImage1.setOnClickListener(new ImageClickListener(position, 0));
        viewHolder.albumImage2.setOnClickListener(new ImageClickListener(position, 1));
        viewHolder.albumImage3.setOnClickListener(new ImageClickListener(position, 2));

        return v;
    }

    /**
     * Binds one "more" item: "img" is used as a drawable resource id, and "title" and "count" are
     * shown as text.
     */
    public View getMoreView(int position, View v, ViewGroup parent) {
        MoreViewHolder viewHolder = new MoreViewHolder();
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.space_more_item, null);

            viewHolder.icon = (ImageView) v.findViewById(R.id.space_more_img);
            viewHolder.titleView = (TextView) v.findViewById(R.id.space_more_title);
            viewHolder.countView = (TextView) v.findViewById(R.id.space_more_count);
            viewHolder.divider = v.findViewById(R.id.space_more_divider);
            viewHolder.thinDivider = v.findViewById(R.id.space_more_divider_thin);

            v.setTag(viewHolder);
        } else {
            viewHolder = (MoreViewHolder) v.getTag();
        }

        viewHolder.icon.setImageResource(ValueUtil.asInteger(moreItems.get(position).get("img")));
        viewHolder.titleView.setText(ValueUtil.asString(moreItems.get(position).get("title")));
        viewHolder.countView.setText(ValueUtil.asString(moreItems.get(position).get("count")));

        // Row 1 gets the full divider and every other row the thin one.
        if (position == 1) {
            viewHolder.thinDivider.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.thinDivider.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
        }

        return v;
    }


    /**
     * notifyDataSetChanged makes the list call getCount and getView again under the new tab, so
     * its rows replace the old ones.
     */
    public void switchTab(int index) {
        AppLog.debug("SpaceTabAdapter", "switchTab index=" + index);
        this.currentTab = index;
        this.notifyDataSetChanged();
    }

    /**
     * Remembers one thumbnail slot; the list index is row*3+column, so row 2, column 0 gives 6.
     */
    private class ImageClickListener implements View.OnClickListener {
        private int row = 0;
        private int column = 0;

        public ImageClickListener(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            int index = row * 3 + column;
            AppLog.debug("SpaceTabAdapter", "show image index = " + index);
            // Taps on a slot past the end of the list are ignored. The context is cast to
            // Activity, so this adapter must be built with an Activity for album taps.
            if (index < ((ArrayList<String>) albumData.get("imgSmallList")).size()) {
                ImageBrowserActivity.start((Activity)
                                context, (ArrayList<String>) albumData.get("imgBigList"),
                        (ArrayList<String>) albumData.get("imgSmallList"), index);
            }
        }
    }

    /**
     * The three thumbnail views of one album row, kept as that row's tag.
     */
    static class AlbumViewHolder {
        ImageView albumImage1;
        ImageView albumImage2;
        ImageView albumImage3;
    }

    static class EmptyViewHolder {
        private LinearLayout emptyLayout;
        private LinearLayout reloadLayout;
    }

    /**
     * Views of one "more" row; either divider or thinDivider is shown, never both.
     */
    static class MoreViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView countView;
        private View divider;
        private View thinDivider;
    }
}
