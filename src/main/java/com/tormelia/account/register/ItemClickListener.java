/*
 * Turns a flat list position into a section and row for GroupListView's own item click listener.
 */
package com.tormelia.account.register;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final GroupListView owner;

    ItemClickListener(GroupListView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner.onItemClickListener != null) {
            int section = owner.innerAdapter.getSection(position);
            // Example: if section 2's title sits at flat position 10, a click at 12 gives row 12 -
            // 10 - 1 = 1; the -1 skips the title entry.
            int realPosition = position - (Integer) owner.innerAdapter.sectionPositions.get(section) - 1;
            owner.onItemClickListener.onItemClick(owner, view, section, realPosition);
        }
    }
}
