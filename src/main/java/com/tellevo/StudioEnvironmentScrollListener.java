package com.tellevo;

import android.widget.AbsListView;

class StudioEnvironmentScrollListener implements android.widget.AbsListView.OnScrollListener {
    final StudioEnvironmentActivity activity;

    StudioEnvironmentScrollListener(final StudioEnvironmentActivity studioenvironmentactivity)
    {
        activity = studioenvironmentactivity;
    }

    /**
     * State 0 is idle. Missing thumbnails are fetched only after scrolling stops, not during touch
     * scroll (1) or fling (2).
     */
    public void onScrollStateChanged(AbsListView abslistview, int i) {
        switch (i) {
            case 0: // '\0'
                activity.loadMissingThumbnails();
                break;

            case 1: // '\001'
            case 2: // '\002'
                break;
        }
    }

    public void onScroll(AbsListView abslistview, int i, int j, int k) {
    }
}
