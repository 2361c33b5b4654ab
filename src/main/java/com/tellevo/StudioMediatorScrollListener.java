package com.tellevo;

import android.widget.AbsListView;

class StudioMediatorScrollListener implements android.widget.AbsListView.OnScrollListener {
    final StudioMediator mediator;

    StudioMediatorScrollListener(StudioMediator studiomediator) {
        mediator = studiomediator;
    }

    /**
     * Avatars are requested only when scrolling stops (state 0), not during touch scroll or fling.
     */
    public void onScrollStateChanged(AbsListView abslistview, int i) {
        switch (i) {
            case 0: // '\0'
                mediator.refreshVisibleAvatars();
                break;

            case 1: // '\001'
            case 2:
                break;
        }
    }

    public void onScroll(AbsListView abslistview, int i, int j, int k) {
    }

}
