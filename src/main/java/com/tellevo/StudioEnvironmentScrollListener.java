/*
 * Loads missing thumbnails each time the list comes to rest, so no loading starts while the user
 * drags or flings.
 */
package com.tellevo;

import android.widget.AbsListView;

class StudioEnvironmentScrollListener implements AbsListView.OnScrollListener {
    final StudioEnvironmentActivity activity;

    StudioEnvironmentScrollListener(final StudioEnvironmentActivity studioenvironmentactivity)
    {
        activity = studioenvironmentactivity;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                activity.loadMissingThumbnails();
                break;

            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                break;
        }
    }

    /**
     * Per-frame scroll positions are not used; only changes of scroll state trigger work.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
