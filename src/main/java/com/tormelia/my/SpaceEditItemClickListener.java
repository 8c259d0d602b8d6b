/*
 * Grid click handler for the space edit screen. The cell just past the last photo opens the
 * add-photo popup at the bottom of the screen, and any photo cell opens the full photo editor at
 * that index.
 */
package com.tormelia.my;

import android.view.Gravity;

import com.tormelia.R;
import com.tormelia.common.choosephotos.SelectionManager;
import com.tormelia.common.view.DragGridView;

import java.util.ArrayList;

final class SpaceEditItemClickListener implements DragGridView.OnDragItemClickListener {
    final SpaceEditActivity activity;

    SpaceEditItemClickListener(SpaceEditActivity space_edit_activity) {
        activity = space_edit_activity;
    }

    @Override
    public void onItemClick(int i)
    {
        // The cell after the last photo is the "add photo" cell
        if(i == activity.smallPicList.size())
        {
            // With 3 photos, cells 0 to 2 open the editor and cell 3 opens the popup.
            activity.showAddPhotoPopup();
            // The popup is anchored to the popup_layout view, bottom-centred with no offset.
            activity.addPicPopup.showAtLocation((android.view.View) activity.findViewById(R.id.popup_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else
        {
            // Selection state is restored from the big list, with 8 as the second argument, before
            // the editor starts.
            SelectionManager.restore(activity.bigPicList, Integer.valueOf(8));
            // The same big list is passed as both list arguments, together with the clicked index.
            PhotoFullEditActivity.start(activity, (ArrayList)activity.bigPicList, (ArrayList)activity.bigPicList, i);
        }
    }
}
