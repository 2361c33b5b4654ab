/*
 * Shows a grid of filter labels and marks each one selected when its entry in the shared state map
 * is the string "true". Cells are recycled through a ViewHolder kept in each cell's tag.
 */
package com.tellevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevo.R;

import java.util.Map;

public class FilterGridAdapter extends BaseAdapter {
	private Context context;
	static class ViewHolder {
		RelativeLayout layout;
		TextView text;
		ImageView check;
	}

	/**
	 * Reassigned on each getView call to the holder of the cell being bound, so it carries no
	 * state between calls.
	 */
	private ViewHolder holder = null;
	/**
	 * Keyed by the label strings in items. The adapter only reads it, so changes made elsewhere
	 * show on the next redraw.
	 */
	private Map<String, String> filterStates;
	private String[] items;

	public FilterGridAdapter(Context context, Map<String, String> filterStates, String[] items) {
		this.context = context;
		this.filterStates = filterStates;
		this.items = items;
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.filter_gridview_item, parent, false);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_filter);
			holder.text = (TextView) convertView.findViewById(R.id.txt_filter);
			holder.check = (ImageView) convertView.findViewById(R.id.filter_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(items[position]);
		holder.check.setVisibility(View.GONE);
		// Both branches set visibility and background so a recycled cell never keeps the previous
		// label's styling. For example, {"A":"true"} shows A with the check and filter_btn_back.
		if (filterStates.get(items[position]).equals("true")) {
			holder.check.setVisibility(View.VISIBLE);
			holder.text.setBackgroundResource(R.drawable.filter_btn_back);
		} else {
			holder.check.setVisibility(View.GONE);
			holder.text.setBackgroundResource(R.drawable.filter_btn_back_white);
		}
		return convertView;
	}
}
