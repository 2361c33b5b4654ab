package com.tellevo;

import android.widget.AbsListView;

class FoundScrollListener implements AbsListView.OnScrollListener {
    final FoundListFragment fragment;
    FoundScrollListener(FoundListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        switch (i){
            case SCROLL_STATE_FLING:
                break;
            case SCROLL_STATE_IDLE:
                fragment.requestVisibleLoad();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {

    }
}
