/*
 * Requests avatars for the visible rows each time the list comes to rest. Touch scrolling and
 * flinging start no requests, and per-frame scroll callbacks are ignored.
 */
package com.tellevo;

import android.widget.AbsListView;

class StudioMediatorScrollListener implements AbsListView.OnScrollListener {
    final StudioMediator mediator;

    StudioMediatorScrollListener(StudioMediator studiomediator) {
        mediator = studiomediator;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                mediator.refreshVisibleAvatars();
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                break;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

}
