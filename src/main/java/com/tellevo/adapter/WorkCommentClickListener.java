/*
 * Forwards a click on the comment button to the work list adapter's listener, with the Work held
 * in the view's tag.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Work;

class WorkCommentClickListener implements View.OnClickListener {
	final WorkListAdapter adapter;
	
	WorkCommentClickListener(WorkListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onCommentClick((Work) v.getTag());
	}
}
