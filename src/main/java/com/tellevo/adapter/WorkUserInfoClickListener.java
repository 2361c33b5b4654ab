/*
 * Forwards a click on the author info area to the work list adapter's listener, with the Work held
 * in the view's tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Work;

class WorkUserInfoClickListener implements View.OnClickListener {
	final WorkListAdapter adapter;
	
	WorkUserInfoClickListener(WorkListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onUserInfoClick((Work) v.getTag());
	}
}
