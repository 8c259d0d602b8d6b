/*
 * Handles taps on the visited-cities grid in the list header. It reads the tapped entry's city_id
 * and city_name from the activity's visitedCities and adds the current isForeign scope, then
 * returns them as RESULT_OK data and closes the activity.
 */
package com.tormelia.nearby.city;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class CityGridClickListener implements AdapterView.OnItemClickListener {
    final CityListActivity activity;

    CityGridClickListener(CityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Intent data = new Intent();
        String city_id = (String)activity.visitedCities.get(position).get("city_id");
        String city_name = (String)activity.visitedCities.get(position).get("city_name");
        data.putExtra("city_id", city_id);
        data.putExtra("city_name", city_name);
        data.putExtra("isForeign", activity.isForeign);
        activity.setResult(Activity.RESULT_OK, data);
        activity.closeWithResult(true);
    }
}
