/*
 * Turns a tap on the user list into opening that user's page through the owning presenter.
 */
package com.tellevo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class UserListItemClickListener implements OnItemClickListener {
	final UserListPresenter owner;

	UserListItemClickListener(UserListPresenter owner) {
		this.owner = owner;
	}
	
	/**
	 * Positions run one ahead of the adapter because of the header, and taps past the last row are
	 * ignored; for example, pos 3 opens adapter item 2.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// position 0 is the list header
		if (pos > 0 && pos <= owner.adapter.getCount()) {
			owner.onWorkClick(owner.adapter.getItem(pos - 1));
		}
	}
}
