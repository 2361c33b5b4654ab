/*
 * Calls the activity's loadAvatars whenever the list comes to rest in the idle state; other scroll
 * states and the onScroll callback do nothing.
 */
package com.tellevo;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class FansScrollListener implements OnScrollListener {
	final FansandAttentionActivity activity;
	FansScrollListener(FansandAttentionActivity activity) {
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
			this.activity.loadAvatars();
			break;
	}
	}

}
