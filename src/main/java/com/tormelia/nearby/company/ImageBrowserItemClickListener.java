/*
 * Opens the image browser at the tapped grid index, passing the full-size and thumbnail URL lists
 * held since construction.
 */
package com.tormelia.nearby.company;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.tormelia.common.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.List;

final class ImageBrowserItemClickListener implements AdapterView.OnItemClickListener {
    final List imageUrls;
    final List thumbUrls;
    final CompanyListAdapter adapter;

    ImageBrowserItemClickListener(CompanyListAdapter adapter, List urls, List thumbs) {
        this.adapter = adapter;
        imageUrls = urls;
        thumbUrls = thumbs;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The casts require an Activity context and both lists to be ArrayList instances; the
        // tapped position indexes into both lists.
        ImageBrowserActivity.open((Activity) adapter.context, (ArrayList) imageUrls, (ArrayList) thumbUrls, position);
    }
}
