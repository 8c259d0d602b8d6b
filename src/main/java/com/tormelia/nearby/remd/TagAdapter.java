/*
 * Fills a list with tag icons. Each tag map supplies a drawable name under "rid", which getView
 * resolves at run time, and a name used as the content description. With hideFirst set, position 0
 * collapses to nothing, and only the last position shows the extra lastItem view. Padding read
 * from the freshly inflated layout is kept in the ViewHolder, so recycled rows can be restored
 * after the hidden row has zeroed it.
 */
package com.tormelia.nearby.remd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.util.ValueUtil;

import java.util.List;
import java.util.Map;

public class TagAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> tags;
    /**
     * When true, the first tag in the list takes no space.
     */
    private boolean hideFirst;

    public TagAdapter(Context context, List<Map<String, Object>> tags, boolean hideFirst) {
        this.context = context;
        this.tags = tags;
        this.hideFirst = hideFirst;
    }

    @Override
    public int getCount() {
        return this.tags.size();
    }

    @Override
    public Object getItem(int position) {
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
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.nearby_tag_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.hlv_tag_item_img);
            holder.container = (LinearLayout) convertView.findViewById(R.id.hlv_tag_item_lt);
            holder.lastItem = convertView.findViewById(R.id.tag_last_item);
            // Captured before any change, so these are the layout's own paddings rather than the
            // zeros a hidden row may set later.
            holder.padding = new int[]{holder.container.getPaddingLeft(), holder.container.getPaddingTop(),
                    holder.container.getPaddingRight(), holder.container.getPaddingBottom()};
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (hideFirst && position == 0) {
            holder.container.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.container.setPadding(0, 0, 0, 0);
        } else {
            holder.container.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.container.setPadding(holder.padding[0], holder.padding[1], holder.padding[2], holder.padding[3]);
            String tagRid = ValueUtil.toTrimmedString(tags.get(position).get("rid"));
            // getIdentifier returns 0 for an unknown name. The image is then left as it was, which
            // in a recycled row is the previous tag's icon.
            int rid = context.getResources().getIdentifier(tagRid, "drawable", context.getPackageName());

            if (rid > 0) {
                holder.image.setImageResource(rid);
            }
            // the tag's name, which its placeholder art shows
            holder.image.setContentDescription(ValueUtil.toTrimmedString(tags.get(position).get("name")));

        }
        AppLog.debug("TagsAdapter", "position =" + position + ",data.length=" + tags.size());

        // Only the final position shows lastItem; the else branch hides it again on views recycled
        // from the last row.
        if (position == tags.size() - 1) {
            holder.lastItem.setVisibility(View.VISIBLE);
        } else {
            holder.lastItem.setVisibility(View.GONE);
        }

        return convertView;
    }


    static class ViewHolder {
        ImageView image;
        LinearLayout container;
        View lastItem;
        int[] padding;
    }
}
