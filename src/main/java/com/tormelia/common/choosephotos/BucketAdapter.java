/*
 * Feeds the album list in the bucket popup: one row per ImageBucket with its name, image count, a
 * marker when selected, and a thumbnail of its first image. Thumbnails load through LruPhotoCache
 * with two callbacks. One sets the decoded bitmap and the other sets the shared default bitmap;
 * both first compare the ImageView's tag, so a recycled row does not show a stale picture.
 */
package com.tormelia.common.choosephotos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelia.R;
import com.tormelia.storage.image.LruPhotoCache;

import java.util.List;

public class BucketAdapter extends BaseAdapter {
	final String tag = getClass().getSimpleName();
	Activity activity;
	int thumbSize = 256;
	List<ImageBucket> buckets;

	public BucketAdapter(Activity a, List<ImageBucket> buckets) {
		activity = a;
		this.buckets = buckets;
	}

	public int getCount() {
		// A null list is treated as empty.
		return buckets != null ? buckets.size() : 0;
	}

	/**
	 * Callers use the row position as the index into the buckets list, not this method.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Rows are recycled: the ViewHolder is stored as the row view's tag, so findViewById runs only
	 * when a new row is inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_image_bucket,
					null);
			holder.thumb = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.isselected);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list is the activity's own buckets list, so changes there appear after
		// notifyDataSetChanged.
		final ImageBucket bucket = this.buckets.get(position);
		holder.count.setText(bucket.count + "张");
		holder.name.setText(bucket.bucketName);
		if (bucket.selected) {
			holder.selectedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectedIcon.setVisibility(View.GONE);
		}

		String thumbPath = null;
		if (bucket.images != null && bucket.images.size() > 0) {
			ImageView thumb = holder.thumb;
			// The first image is the newest in the bucket, because AlbumHelper reads rows in
			// descending add date.
			ImageItem image = bucket.images.get(0);
			String path = image.imagePath;
			int ori = image.orientation;
			if (thumb != null) {
				thumbPath = path;
				// The tag is set before the request. If the row is rebound to another bucket
				// before loading ends, the old callback's tag check fails and its bitmap is
				// dropped.
				thumb.setTag(path);
				LruPhotoCache.loadPhoto(path, thumbSize, thumbSize, ori,
						new BucketThumbCallback(this, thumb, thumbPath),
						new BucketDefaultThumbCallback(this, thumb, thumbPath));
			}
		} else if (holder.thumb != null) {
			// Clearing the tag makes any pending callback for this view fail its check. The null
			// drawable removes a thumbnail left from an earlier binding.
			holder.thumb.setTag(null);
			holder.thumb.setImageDrawable(null);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView thumb;
		private ImageView selectedIcon;
		private TextView name;
		private TextView count;
	}
}
