/*
 * Calls the activity's loadVisibleAvatars when the list comes to rest in the idle state; other
 * scroll states and the onScroll callback do nothing.
 */
package com.tellevo;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class EventDetailsScrollListener implements OnScrollListener {
	final EventDetailsActivity activity;
	EventDetailsScrollListener(EventDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			this.activity.loadVisibleAvatars();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
}
