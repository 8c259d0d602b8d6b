package com.tormelia.my;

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
            activity.showAddPhotoPopup();
            // Gravity 81 is Gravity.BOTTOM (80) | Gravity.CENTER_HORIZONTAL (1), so the popup sits
            // at the bottom centre.
            activity.addPicPopup.showAtLocation((android.view.View) activity.findViewById(R.id.popup_layout), 81, 0, 0);
        } else
        {
            // The selection state is seeded from the full-size list before the editor opens at the
            // tapped index.
            SelectionManager.restore(activity.bigPicList, Integer.valueOf(8));
            PhotoFullEditActivity.start(activity, (ArrayList)activity.bigPicList, (ArrayList)activity.bigPicList, i);
        }
    }
}
