/*
 * Forwards a tap on an album row to ChoosePhotosActivity.selectBucket, passing the row position,
 * which is also the index into the activity's buckets list.
 */
package com.tormelia.common.choosephotos;

import android.view.View;
import android.widget.AdapterView;

final class BucketItemClickListener implements AdapterView.OnItemClickListener {
	final ChoosePhotosActivity activity;

	BucketItemClickListener(ChoosePhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.selectBucket(position);
	}
}
