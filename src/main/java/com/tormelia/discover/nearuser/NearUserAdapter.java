/*
 * Binds a list of user maps to rows of the nearusers_item layout. Rows are recycled through a
 * ViewHolder kept in each view's tag, so every bind must set every field it uses. Photos go
 * through one ImageLoader, created per adapter on the application's shared request queue. Values
 * come from the map keys "imageUrl", "user_name", "sex", "age", "log_time", "distance" and
 * "voice".
 */
package com.tormelia.discover.nearuser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.ValueUtil;
import com.tormelia.common.view.CircleImageView;
import com.tormelia.storage.image.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 列表的数据绑定
 */
public class NearUserAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is kept by reference, so getCount and getView always read its current
     * contents.
     */
    private List<Map<String, Object>> items;
    private ImageLoader imageLoader;

    public NearUserAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
		imageLoader = ImageLoader.create(BaseApplication.getInstance().getRequestQueue());
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Returns the boxed position rather than the row's map; callers that need the data must index
     * the list themselves.
     */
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
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // Inflated without a parent, so layout_ attributes on the item's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.nearusers_item, null);
            holder = new ViewHolder();
            holder.photo = (CircleImageView) convertView.findViewById(R.id.near_user_photo);
            holder.name = (TextView) convertView.findViewById(R.id.near_user_name);
            holder.genderLayout = (LinearLayout) convertView.findViewById(R.id.near_user_layout_gender);
            holder.gender = (ImageView) convertView.findViewById(R.id.near_user_gender);
            holder.age = (TextView) convertView.findViewById(R.id.near_user_age);
            holder.time = (TextView) convertView.findViewById(R.id.near_user_time);
            holder.distance = (TextView) convertView.findViewById(R.id.near_user_distance);
            holder.voice = (TextView) convertView.findViewById(R.id.near_user_voice);

            // Storing the holder as the tag lets a recycled view skip the findViewById lookups
            // above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> data = items.get(position);
        
        String imageUrl = ValueUtil.toTrimmedString(data.get("imageUrl"));
        imageLoader.display(imageUrl, holder.photo, 300, R.drawable.img_default);
        
        // Appending "" turns a missing name into the visible text "null".
        holder.name.setText(data.get("user_name") + "");
        String sex=ValueUtil.toTrimmedString(data.get("sex"));
        // Only the exact strings 男 and 女 set the icon and background; any other value,
        // including empty, clears both.
        if("男".equals(sex)){
        	holder.gender.setImageResource(R.drawable.ic_user_male);
        	holder.genderLayout.setBackgroundResource(R.drawable.bg_gender_male);

        }else if("女".equals(sex)){
        	holder.gender.setImageResource(R.drawable.ic_user_famale);
        	holder.genderLayout.setBackgroundResource(R.drawable.bg_gender_famal);
        }else{
        	holder.gender.setImageDrawable(null);
        	holder.genderLayout.setBackgroundResource(0);
        }
        // These texts are set on every bind, even when empty, so a recycled row never keeps the
        // previous user's values.
        holder.age.setText(ValueUtil.toTrimmedString(data.get("age")));
        holder.time.setText(ValueUtil.toTrimmedString(data.get("log_time")));
        holder.distance.setText(ValueUtil.toTrimmedString(data.get("distance")));
        holder.voice.setText(ValueUtil.toTrimmedString(data.get("voice")));

        return convertView;
    }

    /**
     * Holds the child views of one row; it is created once per inflated view and reused each time
     * that view is recycled.
     */
    static class ViewHolder {
        CircleImageView photo;
        TextView name;
        LinearLayout genderLayout;
        ImageView gender;
        TextView age;
        TextView time;    
        TextView voice;
        TextView distance;
    }
}
