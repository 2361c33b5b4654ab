/*
 * Asks UserNewsListActivity to load the avatars of visible rows only once scrolling comes to rest,
 * so rows that pass by during a fling fetch nothing.
 */
package com.tellevo;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class NewsScrollListener implements OnScrollListener {
	final UserNewsListActivity activity;
	
	NewsScrollListener(UserNewsListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			activity.loadVisibleAvatars();
			break;
		}
	}
}
