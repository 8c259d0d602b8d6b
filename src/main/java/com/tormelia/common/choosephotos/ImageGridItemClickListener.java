/*
 * On any grid item click it only asks ImageGridActivity's adapter to redraw every cell; the
 * position and clicked view are not used.
 */
package com.tormelia.common.choosephotos;

import android.view.View;
import android.widget.AdapterView;

final class ImageGridItemClickListener implements AdapterView.OnItemClickListener {
	final ImageGridActivity activity;

	ImageGridItemClickListener(ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.adapter.notifyDataSetChanged();
	}
}
