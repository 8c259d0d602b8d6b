/*
 * Backs a photo-picking grid in which the picked image paths come first and an "add picture" cell
 * follows them. getCount shows that extra cell only while fewer than maxCount paths are held.
 * getView reuses views through GridItemHolder and makes every cell an 83dp square. It then shows
 * either the add icon or the path's image, which is loaded through an ImageLoader built on the
 * application's request queue.
 */
package com.tormelia.nearby.remd;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormelia.R;
import com.tormelia.common.AppLog;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.common.util.DensityUtils;
import com.tormelia.storage.image.ImageLoader;

import java.util.List;

public class AddPicGridAdapter extends BaseAdapter {

    public class GridItemHolder {
        public ImageView image;
    }

    private Context context;
    private LayoutInflater inflater;
    private List<String> paths;
    private int selectedIndex = -1;

    private ViewGroup.LayoutParams layoutParams = null;
    int maxCount;
    ImageLoader imageLoader;
    public AddPicGridAdapter(Context context, List<String> paths, int maxCount) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.paths = paths;
        this.maxCount = maxCount;
        imageLoader=ImageLoader.create(BaseApplication.getInstance().getRequestQueue());
    }

    @Override
    public int getCount() {
        // For example, with maxCount 9, three paths give 4 cells (three images plus the add cell),
        // while nine paths give 9 cells and no add cell.
        return paths.size() == maxCount ? maxCount : paths.size()
                + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < paths.size()) {
            return paths.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        GridItemHolder holder;

        if (convertview == null) {
            convertview = inflater.inflate(R.layout.nearby_remd_grid_item, parent, false);
            holder = new GridItemHolder();

            holder.image = (ImageView) convertview
                    .findViewById(R.id.iv_grid_cell);
            convertview.setTag(holder);
        } else {
            holder = (GridItemHolder) convertview.getTag();
        }

        // Runs only for the first cell bound. It takes that cell's own LayoutParams and resizes
        // them, and every later cell is handed that same instance, so all cells share one size
        // object.
        if (layoutParams == null) {
            //设置布局预宽
            int width = DensityUtils.dipToPx(context, 83.0F);
            int height = width;
            Log.d("gridpicAdapter","widthAndHeight="+width);
            layoutParams = holder.image.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
        }

        if (holder.image != null) {
            holder.image.setLayoutParams(layoutParams);
            // The position just past the last path is the add cell.
            if (position == paths.size()) {
                holder.image.setImageResource(R.drawable.ic_space_addpic);
                // This checks the limit kept by SelectionManager, not this adapter's maxCount.
                // When the add cell's index reaches that limit, the add cell is hidden.
                if (position == SelectionManager.getMaxCount()) {
                    AppLog.debug("AddPicGridAdapter","----getView:img ["+position+"]: is full!");
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                 String path = paths.get(position);
                 AppLog.debug("AddPicGridAdapter", "----getView:img [" + position + "]: load pic : " + path);
                 // Passes img_default as the default drawable for the loader.
                 imageLoader.display(path,holder.image,300, R.drawable.img_default);
            }
        }

        return convertview;
    }
}
