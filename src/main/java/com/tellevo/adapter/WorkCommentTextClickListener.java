/*
 * Forwards a click on the comment count text to the same onCommentClick callback the comment
 * button uses, with the tagged Work.
 */
package com.tellevo.adapter;

import android.view.View;

import com.tellevo.model.Work;

class WorkCommentTextClickListener implements View.OnClickListener {
	final WorkListAdapter adapter;

	WorkCommentTextClickListener(WorkListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onCommentClick((Work) v.getTag());
	}

}
