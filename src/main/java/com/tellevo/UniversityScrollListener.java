package com.tellevo;

import android.widget.AbsListView;

class UniversityScrollListener implements android.widget.AbsListView.OnScrollListener {
    final UniversityActivity activity;

    UniversityScrollListener(final UniversityActivity universityactivity) {
        activity = universityactivity;
    }

    /**
     * On idle (state 0), missing avatars are requested. Touch scroll, fling and any other state do
     * nothing.
     */
    public void onScrollStateChanged(AbsListView abslistview, int i) {
        switch (i) {
            default:
                break;

            case 0: // '\0'
                activity.loadMissingAvatars();
                break;

            case 1: // '\001'
            case 2: // '\002'
                break;
        }
    }

    public void onScroll(AbsListView abslistview, int i, int j, int k) {
    }
}
