/*
 * Opens the tag detail screen for the tapped tag, passing the fragment's city id and name, the
 * tag's trimmed "name", and 0 as the last argument.
 */
package com.tormelia.nearby.remd;

import android.view.View;
import android.widget.AdapterView;

import com.tormelia.common.AppLog;
import com.tormelia.common.util.ValueUtil;

import java.util.Map;

final class TagItemClickListener implements AdapterView.OnItemClickListener {
    final RemdListFmt fragment;

    TagItemClickListener(RemdListFmt fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes both TagData.names and fragment.tags, so each needs more than position
        // entries.
        AppLog.debug("RemdListFmt", "hlvTag,name=" + TagData.names[position] + ",cityName=" + this.fragment.cityName);
        TagDetailActivity.launchForTag(this.fragment.context, this.fragment.cityId, this.fragment.cityName, ValueUtil.toTrimmedString(((Map)this.fragment.tags.get(position)).get("name")), 0);
    }
}
