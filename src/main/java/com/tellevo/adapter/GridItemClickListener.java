/*
 * Reports a grid button click to the grid adapter's listener, passing the row index that getView
 * stored in the button's tag.
 */
package com.tellevo.adapter;

import android.view.View;

class GridItemClickListener implements View.OnClickListener {
	final WorkGridAdapter adapter;
	GridItemClickListener(WorkGridAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onItemClick((Integer) v.getTag());
	}
}
