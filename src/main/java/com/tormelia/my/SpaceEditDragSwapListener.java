/*
 * Keeps the two photo lists in the same order when a grid item is dragged to a new slot, then
 * refreshes the grid.
 */
package com.tormelia.my;

import android.util.Log;

import com.tormelia.common.view.DragGridView;

import java.util.Collections;

final class SpaceEditDragSwapListener implements DragGridView.OnItemSwapListener {
    final SpaceEditActivity activity;

    SpaceEditDragSwapListener(SpaceEditActivity space_edit_activity) {
        activity = space_edit_activity;
    }

    @Override
    public void onItemSwap(int i, int j)
    {
        Log.d("SpaceEditActivity", (new StringBuilder("from=")).append(i).append(",to=").append(j).toString());
        // Both lists are swapped at the same indices so a photo's small and big entries stay
        // matched; swap(0, 2) exchanges the first and third entries of each.
        Collections.swap(activity.smallPicList, i, j);
        Collections.swap(activity.bigPicList, i, j);
        activity.photoAdapter.notifyDataSetChanged();
    }
}
