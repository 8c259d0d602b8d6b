/*
 * Toggles a city's checked flag when its row is tapped and keeps the activity's selected-city list
 * in step. Checking appends a new entry and unchecking removes the matching one. The adapter is
 * then refreshed so the check marks redraw.
 */
package com.tormelia.nearby.company;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.tormelia.common.util.ValueUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CityToggleListener implements AdapterView.OnItemClickListener {
	final List cityList;
	final CityPickActivity.ProvinceAdapter holder;
	final BaseAdapter baseAdapter;

	CityToggleListener(final CityPickActivity.ProvinceAdapter holder, final List cityList, final BaseAdapter baseAdapter) {
		this.holder = holder;
		this.cityList = cityList;
		this.baseAdapter = baseAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (ValueUtil.toBoolean(((Map) this.cityList.get(pos)).get("checked"))) {
			((Map) this.cityList.get(pos)).put("checked", Boolean.valueOf(false));

			// Only the first entry whose city_id, taken as trimmed text, equals the row's city_id
			// is removed.
			for (int i = 0; i < holder.activity.selectedCities.size(); ++i) {
				if (ValueUtil.toTrimmedString(((Map) holder.activity.selectedCities.get(i)).get("city_id")).equals(((Map) this.cityList.get(pos)).get("city_id"))) {
					holder.activity.selectedCities.remove(i);
					break;
				}
			}
		} else {
			((Map) this.cityList.get(pos)).put("checked", Boolean.valueOf(true));
			// Selected entries copy the row's city_name under the key name, next to city_id.
			Map city = new HashMap();
			city.put("city_id", ((Map) this.cityList.get(pos)).get("city_id"));
			city.put("name", ((Map) this.cityList.get(pos)).get("city_name"));
			holder.activity.selectedCities.add(city);
		}

		this.baseAdapter.notifyDataSetChanged();
	}
}
