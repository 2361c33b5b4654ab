/*
 * Triggers image loading for the visible rows each time the list stops scrolling, so nothing is
 * fetched during flings or drags.
 */
package com.tellevo;

import android.widget.AbsListView;

class FoundScrollListener implements AbsListView.OnScrollListener {
    final FoundListFragment fragment;
    FoundScrollListener(FoundListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case SCROLL_STATE_FLING:
                break;
            // Only the idle state queues work, posted through the fragment's handler.
            case SCROLL_STATE_IDLE:
                fragment.requestVisibleLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
