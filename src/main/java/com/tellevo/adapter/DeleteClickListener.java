/*
 * Forwards a delete click to the work list adapter's listener, with the Work that getView set as
 * the view's tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Work;

class DeleteClickListener implements View.OnClickListener {
	final WorkListAdapter adapter;
	DeleteClickListener(WorkListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onDeleteClick((Work) v.getTag());
	}
}
