/*
 * Grid of thumbnails for the current album, where a tap toggles an image into selectedPaths up to
 * maxCount. The images list is shared with the owning activity, which refills it in place on each
 * album change. Each bind gives the cell a new ImageSelectClickListener holding the position and
 * item. That listener updates the item flag, selectedPaths and the cell views, sends message 0 to
 * the handler when full, and reports the count to selectCountListener.
 */
package com.tormelia.common.choosephotos;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.storage.image.LruPhotoCache;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	public interface SelectCountListener {
		void onSelectCountChanged(int selectcount);
	}

	SelectCountListener selectCountListener = null;

	public void setSelectCountListener(SelectCountListener listener) {
		selectCountListener = listener;
	}

	final String tag = getClass().getSimpleName();
	/**
	 * Paths are kept in pick order, and the activity reads and clears this list on done. Selection
	 * is mirrored in each ImageItem.selected, which is used to redraw cells.
	 */
	final List<String> selectedPaths = new ArrayList<String>();
	Activity activity;

	Handler handler;

	int thumbSize = 256;
	/**
	 * The default of 9 is replaced by the constructor argument.
	 */
	int maxCount = 9;
	List<ImageItem> images;

	public ImageGridAdapter(Activity c, List<ImageItem> images, Handler h,
			int maxCount) {
		this.activity = c;
		this.images = images;
		this.handler = h;
		this.maxCount = maxCount;
		selectedPaths.clear();
	}

	public List<String> getSelectedPaths() {
		return selectedPaths;
	}

	public int getCount() {
		return images != null ? images.size() : 0;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_image_grid, null);
			holder.thumb = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.isselected);
			holder.label = (TextView) convertView
					.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position indexes the shared list, which the activity refills before calling
		// notifyDataSetChanged.
		final ImageItem img = images.get(position);
		final ImageView thumb = holder.thumb;
		final ImageView selectedIcon = holder.selectedIcon;
		final TextView label = holder.label;

		if (thumb != null) {
			final String path = img.imagePath;
			int object = img.orientation;
			// The tag is set before the load so the thumbnail callback can drop a late result for
			// a recycled cell.
			thumb.setTag(path);
			LruPhotoCache.loadPhoto(
					path,
					thumbSize,
					thumbSize,
					object,
					new ImageGridThumbCallback(this, thumb, path),
					new ImageGridDefaultCallback(this, thumb));
			// The marker is redrawn from the item's flag, because a reused cell may still show the
			// previous item's state.
			if (img.selected) {
				label.setVisibility(View.VISIBLE);
				selectedIcon.setVisibility(View.VISIBLE);
				selectedIcon.setImageResource(R.drawable.icon_image_select);
				label.setBackgroundResource(R.drawable.bgd_relatly_line);
			} else {
				selectedIcon.setVisibility(View.GONE);
				label.setVisibility(View.GONE);
			}
			// A new listener on each bind captures the item now shown, so a tap on a reused cell
			// acts on the right image.
			thumb.setOnClickListener(new ImageSelectClickListener(this,
					position, img, label, selectedIcon, thumb));
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView thumb;
		private ImageView selectedIcon;
		private TextView label;
	}
}
