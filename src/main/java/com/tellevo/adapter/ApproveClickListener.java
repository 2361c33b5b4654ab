/*
 * Makes approval one-way: a click that would uncheck the box is undone at once, and a new check
 * updates the tagged Work and notifies the adapter's listener.
 */
package com.tellevo.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.tellevo.model.Work;

class ApproveClickListener implements View.OnClickListener {
	final WorkListAdapter adapter;
	ApproveClickListener(WorkListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Work work = (Work) v.getTag();
		boolean checked = ((CheckBox)v).isChecked();
		if (!checked) {
			((CheckBox)v).setChecked(true);
		} else {
			// This test keeps a Work that is already approved from being reported again.
			if (work.approved!= checked) {
				work.approved = checked;
				adapter.listener.onApproveChanged((Work) v.getTag(), checked);
			}
		}		
	}
}
