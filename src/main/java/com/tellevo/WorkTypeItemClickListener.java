/*
 * Returns the tapped work type to the caller: it marks the row selected in typeAdapter, puts the
 * row id under "work_type" in the activity's own intent, sets result code 3 with that intent and
 * finishes.
 */
package com.tellevo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class WorkTypeItemClickListener implements OnItemClickListener {
	final WorkTypeActivity activity;
	WorkTypeItemClickListener(WorkTypeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.typeAdapter.setSelectedPosition(position);
		activity.typeAdapter.notifyDataSetInvalidated();
		// The row id is stored as an int, so the caller reads "work_type" as an int extra.
		activity.getIntent().putExtra("work_type", (int)id);
		activity.setResult(3, activity.getIntent());
		activity.finish();
	}

}
