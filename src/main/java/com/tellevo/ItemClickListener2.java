package com.tellevo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.tellevo.model.Work;

class ItemClickListener2 implements OnItemClickListener {
	final UserListPresenter owner;

	ItemClickListener2(UserListPresenter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// position 0 is the list header
		if (pos > 0 && pos <= owner.adapter.getCount()) {
			owner.onWorkClick((Work) owner.adapter.getItem(pos - 1));
		}
	}
}
