/*
 * Click handler for one tab header of the space page. It records the click with NBSEventTrace and
 * passes its fixed tab position to the activity's clickTab.
 */
package com.tormelia.discover.nearuser;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

final class SpaceTabClickListener implements View.OnClickListener {

    final SpaceNewActivity activity;
    final int position;

    SpaceTabClickListener(SpaceNewActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        activity.clickTab(position);
    }

}
