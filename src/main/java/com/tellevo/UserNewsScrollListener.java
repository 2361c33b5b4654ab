/*
 * Requests avatars for the visible news rows each time scrolling comes to rest, so no images are
 * fetched while the list is still moving; onScroll does nothing.
 */
package com.tellevo;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class UserNewsScrollListener implements OnScrollListener {
    final UserNewsListActivity mActivity;

    UserNewsScrollListener(UserNewsListActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                mActivity.loadVisibleAvatars();
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }
}
