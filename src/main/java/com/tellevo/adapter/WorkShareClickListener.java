/*
 * Forwards a share button click to the work list adapter's listener, with the Work stored in the
 * button's tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Work;

class WorkShareClickListener implements View.OnClickListener {
	final WorkListAdapter adapter;
	
	WorkShareClickListener(WorkListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onShareClick((Work) v.getTag());
	}
}
