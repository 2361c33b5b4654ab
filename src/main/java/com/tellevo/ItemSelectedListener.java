/*
 * Records which item the user chose in a RegStep4Activity spinner.
 */
package com.tellevo;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	ItemSelectedListener(final RegStep4Activity activity) {
		this.activity = activity;
	}

	final RegStep4Activity activity;

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// onNothingSelected leaves this unchanged, so the last chosen position stays in effect.
		activity.selectedPosition = position;
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {

	}
}
