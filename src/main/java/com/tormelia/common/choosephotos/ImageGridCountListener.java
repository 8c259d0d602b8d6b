/*
 * Writes the pick count into ImageGridActivity's header right text, in the same format as the
 * photo picker, whenever the grid adapter reports a change.
 */
package com.tormelia.common.choosephotos;

final class ImageGridCountListener implements ImageGridAdapter.SelectCountListener {
	final ImageGridActivity activity;

	ImageGridCountListener(ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelectCountChanged(int count) {
		activity.header.rightText.setText("完成(" + count + ")");
	}
}
