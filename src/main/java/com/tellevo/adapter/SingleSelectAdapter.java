package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.tellevo.R;

/**
 * Lists strings as CheckedTextView rows and paints a highlight background behind one selected
 * position. setSelectedPosition only stores the value, so the highlight moves only after the list
 * rebinds its rows.
 */
public class SingleSelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] items;
	/**
	 * -1 means nothing is selected, since no row position equals it.
	 */
	private int selectedPosition = -1;

	public SingleSelectAdapter(Context context, String[] items) {

		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CheckedTextView textView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_single_select, parent, false);
			// The inflated root is itself the CheckedTextView, so it is cast directly and stored
			// as its own tag.
			textView = (CheckedTextView) view;
			view.setTag(textView);
		} else {
			textView = (CheckedTextView) view.getTag();

		}

		textView.setText(items[position]);
		if (position == selectedPosition) {
			view.setBackgroundColor(0xff3caaf9);
		} else {
			// Other rows are reset to transparent so that a recycled view loses the highlight.
			view.setBackgroundColor(Color.TRANSPARENT);
		}

		return view;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
