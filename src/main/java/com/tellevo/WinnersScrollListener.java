/*
 * Asks WinnersActivity to load avatars for the rows on screen whenever the list stops scrolling,
 * so images are not requested during a fling; position changes themselves are ignored.
 */
package com.tellevo;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class WinnersScrollListener implements OnScrollListener {
    final WinnersActivity mActivity;

    WinnersScrollListener(WinnersActivity activity) {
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
