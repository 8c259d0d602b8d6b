/*
 * Shows the avatars of users who liked an item in at most eight cells. getCount caps the list
 * size. getView fills the first seven cells with avatars through ImageLoader.displayAvatar, using
 * each entry's loveImg and sex, and gives the eighth cell a more icon. Both branches set
 * visibility, so recycled cells switch correctly between the two kinds.
 */
package com.tormelia.nearby.remd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.storage.image.ImageLoader;

import java.util.List;
import java.util.Map;

public class LoveAvatarAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> loves;

    private ImageLoader imageLoader;

    public LoveAvatarAdapter(Context context, List<Map<String, Object>> loves) {
        this.context = context;
        this.loves = loves;
        BaseApplication app=BaseApplication.getInstance();
        imageLoader=ImageLoader.create(app.getRequestQueue());
    }

    @Override
    public int getCount() {
        // A null list counts as 0, and up to 7 likes give that many cells. Any more give 8: 12
        // likes show seven avatars plus the icon, and exactly 8 likes also show seven avatars and
        // the icon.
        int count = loves == null ? 0 : loves.size();
        if (count > 7) {
            return 8;
        }
        return count;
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
                    R.layout.nearby_remd_love_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.love_item_img);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.love_item_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // the eighth cell shows a "more" icon instead of an avatar
        if (position < 7) {
            String imgurl = (String) loves.get(position).get("loveImg");
            String sex = ValueUtil.toTrimmedString(loves.get(position).get("sex"));
            imageLoader.displayAvatar(imgurl, holder.image, 50, sex);
            holder.image.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.GONE);
            // The avatar is made non-clickable and disabled so it neither takes taps nor shows a
            // pressed state.
            holder.image.setClickable(false);
            holder.image.setPressed(false);
            holder.image.setEnabled(false);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);
        }


        return convertView;
    }


    static class ViewHolder {
        ImageView image;
        ImageView moreIcon;
    }
}
