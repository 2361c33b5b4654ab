/*
 * Asks the activity to load missing avatars each time the list comes to rest. Touch scrolling,
 * flinging and any other state do nothing, and onScroll is ignored.
 */
package com.tellevo;

import android.widget.AbsListView;

class UniversityScrollListener implements AbsListView.OnScrollListener {
    final UniversityActivity activity;

    UniversityScrollListener(final UniversityActivity universityactivity) {
        activity = universityactivity;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            default:
                break;

            case SCROLL_STATE_IDLE:
                activity.loadMissingAvatars();
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                break;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
