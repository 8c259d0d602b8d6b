/*
 * Handles a tap on one grid thumbnail. Below the cap it toggles the item, shows or hides the
 * marker and label, and adds or removes the path in the adapter's selectedPaths. At the cap it
 * only allows unselecting; a tap on an unselected image sends message 0 to the handler instead. In
 * every case it then reports the list size to the count listener.
 */
package com.tormelia.common.choosephotos;

import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.tormelia.R;

final class ImageSelectClickListener implements View.OnClickListener {
	final int position;
	final ImageItem image;
	final TextView label;
	final ImageView selectedIcon;
	final ImageView thumb;
	final ImageGridAdapter adapter;

	ImageSelectClickListener(ImageGridAdapter adapter, int position,
			ImageItem image, TextView label, ImageView selectedIcon,
			ImageView thumb) {
		this.adapter = adapter;
		this.position = position;
		this.image = image;
		this.label = label;
		this.selectedIcon = selectedIcon;
		this.thumb = thumb;
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		// The path is read from the adapter's list at the stored position. That is the item now in
		// the cell, because each bind creates a new listener.
		final String path = adapter.images.get(position).imagePath;
		// Example: maxCount 3 with 3 picked skips this branch. A selected image falls to the
		// unselect branch, and an unselected one triggers the limit message.
		if (adapter.selectedPaths.size() < adapter.maxCount) {
			image.selected = !image.selected;
			if (image.selected) {
				label.setVisibility(View.VISIBLE);
				selectedIcon.setVisibility(View.VISIBLE);
				selectedIcon.setImageResource(R.drawable.icon_image_select);
				label.setBackgroundResource(R.drawable.bgd_relatly_line);

				((BitmapDrawable) thumb.getDrawable())
						.getBitmap();
				adapter.selectedPaths.add(path);
			} else {
				selectedIcon.setVisibility(View.GONE);
				label.setVisibility(View.GONE);

				// remove(Object) drops the first entry equal to this path.
				adapter.selectedPaths.remove(path);
			}
		} else if (image.selected) {
			// 已达上限时仍允许取消选中
			image.selected = !image.selected;
			selectedIcon.setVisibility(View.GONE);
			label.setVisibility(View.GONE);
			adapter.selectedPaths.remove(path);
		} else {
			// sendToTarget queues the message on the handler's looper, so the toast appears after
			// this click returns.
			Message msg = Message.obtain(adapter.handler, 0);
			msg.sendToTarget();
		}
		if (adapter.selectCountListener != null) {
			adapter.selectCountListener
					.onSelectCountChanged(adapter.selectedPaths.size());
		}
	}
}
