/*
 * Shows a list of image URLs as square picture cells, three per row. getView reuses views through
 * ViewHolder, sizes every image with one LayoutParams object computed on the first call, and asks
 * ImageLoader to load each URL with a default placeholder. The cell count is the URL list size,
 * and getItem and getItemId both return the position.
 */
package com.tormelia.nearby.remd;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.storage.image.ImageLoader;

import java.util.List;

public class GridPicAdapter extends BaseAdapter {

    private Context context;
    private List<String> urls;

    private int selected = -1;
    /**
     * Taken once from the first cell's ImageView and then shared by every cell, so all pictures
     * get the same size.
     */
    private ViewGroup.LayoutParams layoutParams = null;

    private LayoutInflater inflater;  //视图容器

	ImageLoader imageLoader;

    //构造器
    public GridPicAdapter(Context context, List<String> urls) {
        this.context = context;

        this.inflater = LayoutInflater.from(this.context);
        this.urls = urls;
        BaseApplication app=BaseApplication.getInstance();
        imageLoader=ImageLoader.create(app.getRequestQueue());
    }

    public int getCount() {
        return urls.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nearby_remdlist_grid_item, parent,false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.niv_grid_cell);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // cell size is computed once: three square cells per row
        if (layoutParams == null && holder.image != null) {
            int margin = dpToPx(7);
            int mWidth = DensityUtils.getScreenWidth(context);
            int paddings = dpToPx(14) * 2;
            // The screen width, minus 14 dp padding per side and two 7 dp gaps, is split three
            // ways. At 1080 px and density 3 that is (1080 - 84 - 42) / 3 = 318, and both width
            // and height are then set to 317.
            int widthAndHeight = (mWidth - paddings - margin * 2) / 3;

            Log.d("gridpicAdapter", "mWidth=" + mWidth + "widthAndHeight=" + widthAndHeight + ",margin=" + margin);
            layoutParams = holder.image.getLayoutParams();
            layoutParams.width = widthAndHeight - 1;
            layoutParams.height = widthAndHeight - 1;
        }

        holder.image.setLayoutParams(layoutParams);
        imageLoader.display(urls.get(position),holder.image,100,R.drawable.img_default);
        return convertView;
    }

    /**
     * Converts dp to pixels with the context's display metrics, truncating to int; 7 dp at density
     * 3 gives 21.
     */
    private int dpToPx(int defDP) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                defDP, context.getResources().getDisplayMetrics());
        return px;
    }



}
