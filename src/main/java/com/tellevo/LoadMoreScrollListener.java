/*
 * Drives paging for UserListPresenter by sending message 1 to the presenter's handler, which
 * ListHandler maps to loadNextPage.
 */
package com.tellevo;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class LoadMoreScrollListener implements OnScrollListener {
	final UserListPresenter owner;
	
	LoadMoreScrollListener(UserListPresenter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 停在列表底部时才取下一页
			if (view.getLastVisiblePosition() >= view.getCount() - 1) {
				owner.handler.sendEmptyMessage(1);
			}
			break;
		}
	}
}
