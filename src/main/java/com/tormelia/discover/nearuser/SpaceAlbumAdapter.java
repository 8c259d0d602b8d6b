/*
 * Adapts a list of album image URLs to adapter cells, each holding one ImageView. A null or empty
 * list still reports one cell and fills it with a default avatar chosen by gender, so the album is
 * never empty. URL images are loaded through an ImageLoader built on the application's shared
 * request queue.
 */
package com.tormelia.discover.nearuser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.storage.image.ImageLoader;

import java.util.List;

public class SpaceAlbumAdapter extends BaseAdapter {
	private Context context;
	private List<String> images;
	private String gender;
	private ImageLoader imageLoader;

	public SpaceAlbumAdapter(Context context, List<String> imgs, String gender) {
		this.context = context;
		this.images = imgs;
		this.gender = gender;
		this.imageLoader = ImageLoader.create(BaseApplication.getInstance().getRequestQueue());
	}

	@Override
	public int getCount() {
		// Example: three URLs give 3 cells, while null or an empty list gives 1 placeholder cell.
		return images != null && images.size() != 0 ? images.size() : 1;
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

		AlbumViewHolder holder;
		// Cells are inflated once and reused through the holder stored in the tag.
		if (convertView == null) {
			holder = new AlbumViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.space_album_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.album_item_img);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}

		if (images == null || images.size() == 0) {
			// Only the exact value "女" selects the female avatar; null or any other gender gets
			// the male one.
			if ("女".equals(gender)) {
				holder.image.setImageResource(R.drawable.avatar_female);
			} else {
				holder.image.setImageResource(R.drawable.avatar_man);
			}
		} else {
			// In this branch getCount equals images.size(), so position indexes a real URL.
			String imgUrl = images.get(position);
			imageLoader.display(imgUrl, holder.image, 300, R.drawable.img_default);
		}

		return convertView;
	}

	static class AlbumViewHolder {
		ImageView image;
	}
}
