/*
 * Shows a list of city name strings, one city_item row per entry, and reuses rows through a
 * CityHolder kept in each row's tag. Positions index the caller's list directly, and getItem
 * returns the name string itself.
 */
package com.tellevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellevo.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {
	private Context context;
	private List<String> cities;

	public CityAdapter(Context context, List<String> cities) {
		this.context = context;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityAdapter.CityHolder holder = null;
		// A recycled row already holds its TextView in the tag, so only a new row is inflated and
		// searched.
		if (convertView == null) {
			holder = new CityAdapter.CityHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_item, parent, false);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.txt_city);
			convertView.setTag(holder);
		} else {
			holder = (CityAdapter.CityHolder) convertView.getTag();
		}

		// Set on every bind, so a reused row never keeps the name of the city it showed before.
		holder.nameView.setText(cities.get(position));
		return convertView;
	}

	class CityHolder {
		public TextView nameView;
	}
}
