/*
 * Keeps a collect check box in step with its tagged Work. When the box state differs from
 * work.collected, the field is updated and the adapter's listener gets the new state; both
 * directions are reported.
 */
package com.tellevo.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.tellevo.model.Work;

class CollectClickListener implements View.OnClickListener {
	final WorkListAdapter adapter;
	CollectClickListener(WorkListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Work work = (Work) v.getTag();
		boolean checked = ((CheckBox)v).isChecked();
		if (work.collected != checked) {
			work.collected = checked;
			adapter.listener.onCollectChanged((Work) v.getTag(), checked);
		}
	}
}
