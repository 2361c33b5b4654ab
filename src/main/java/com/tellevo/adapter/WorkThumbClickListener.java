/*
 * Forwards a thumbnail click to the work list adapter's listener, with the Work that getView
 * stored in the image's tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Work;

class WorkThumbClickListener implements View.OnClickListener {
	final WorkListAdapter adapter;
	
	WorkThumbClickListener(WorkListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onThumbClick((Work) v.getTag());
	}
	
}
