/*
 * Rewrites the header's right text with the pick count whenever the grid reports a change; three
 * picks show 3 in the parentheses.
 */
package com.tormelia.common.choosephotos;

final class DoneCountListener implements ImageGridAdapter.SelectCountListener {
	final ChoosePhotosActivity activity;

	DoneCountListener(ChoosePhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelectCountChanged(int selectcount) {
		activity.header.rightText.setText("完成(" + selectcount + ")");
	}
}
