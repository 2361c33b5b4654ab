/*
 * Loads avatars in QuestionBankActivity only once the list comes to rest, so no avatar work is
 * done while the user scrolls or flings.
 */
package com.tellevo;

import android.widget.AbsListView;

class QuestionBankScrollListener implements AbsListView.OnScrollListener {
    QuestionBankScrollListener(final QuestionBankActivity activity) {
        this.activity = activity;
    }

    final QuestionBankActivity activity;

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        switch (scrollState) {
            // A fling ends in an idle event, so avatars for rows reached by a fling still get
            // loaded.
            case SCROLL_STATE_IDLE:
                // 停止滚动时加载头像
                activity.loadAvatars();
                break;
            case SCROLL_STATE_FLING:
                // 当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
        }
    }

    /**
     * Intentionally left empty; loading depends only on scroll state changes, not on each scroll
     * step.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

    }
}
