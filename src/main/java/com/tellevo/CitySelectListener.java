/*
 * When a city is tapped in the list, returns that city's name to the caller and closes the picker.
 */
package com.tellevo;

import android.view.View;
import android.widget.AdapterView;

class CitySelectListener implements AdapterView.OnItemClickListener {
	CitySelectListener(final SelectCityActivity activity) {
		this.activity = activity;
	}

	final SelectCityActivity activity;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position must index activity.cityNames in the same order as the displayed
		// items.
		final String cityName = activity.cityNames.get(position);
		activity.getIntent().putExtra("cityName", cityName);
		// The activity's own launch intent is reused as the result, with result code 5.
		activity.setResult(5, activity.getIntent());
		activity.finish();
	}
}
