/*
 * Opens the tag detail screen for the tapped tag, passing the fragment's current city id and name
 * along with the tag's scope.
 */
package com.tormelia.nearby.company;

import android.view.View;
import android.widget.AdapterView;

import com.tormelia.common.AppLog;
import com.tormelia.nearby.remd.TagData;
import com.tormelia.nearby.remd.TagDetailActivity;

/**
 * Item被单击。
 */
final class TagItemClickListener implements AdapterView.OnItemClickListener {
    final CompanyListFmt fragment;

    TagItemClickListener(CompanyListFmt fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLog.debug("CompanyListFmt",
                "hlvTag,name="+TagData.names[position]+",cityName="+fragment.cityName);
        // position indexes TagData.names and TagData.scopes directly, so the grid must list tags
        // in the same order as those arrays, or the wrong scope opens.
        TagDetailActivity.launchForTag(fragment.context, fragment.cityId, fragment.cityName, TagData.scopes[position], 1);
    }
}
