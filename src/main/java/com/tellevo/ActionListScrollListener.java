/*
 * Calls the fragment's notifyRefresh each time the list comes to rest, so images missing from the
 * cache are requested then; other scroll states and onScroll do nothing.
 */
package com.tellevo;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class ActionListScrollListener implements OnScrollListener {
	final ActionListFragment activity;
	ActionListScrollListener(ActionListFragment activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			this.activity.notifyRefresh();
			break;
		}
	}
}
