/*
 * A ViewPager that pages forward on a timer driven by a Handler. startScroll posts message 0 after
 * interval milliseconds, and each delivery advances one page and reposts itself while scrolling is
 * true. A touch can pause the timer by dropping the pending message, then resume it on release.
 * scrolling stays true during the pause, so release restarts a full interval.
 */
package com.tellevo.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的 ViewPager：每隔 interval 毫秒翻到下一页
 */
public class AutoScrollViewPager extends ViewPager {
	private int interval = 3000;
	private boolean cycle = true;
	private boolean stopScrollWhenTouch = true;
	private boolean borderAnimation = true;
	private boolean scrolling = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so construct
	 * the view on the UI thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scrollOnce();
			if (scrolling) {
				sendEmptyMessageDelayed(0, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 开始自动翻页 */
	public void startScroll() {
		scrolling = true;
		// Removing first leaves at most one pending message, so repeated calls do not speed up
		// paging.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, interval);
	}

	/** 翻到下一页；到了最后一页，循环时回到第一页 */
	private void scrollOnce() {
		if (getAdapter() == null || getAdapter().getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next < getAdapter().getCount()) {
			setCurrentItem(next, true);
		} else if (cycle) {
			// When cycle is off, paging stops at the last page, but the timer keeps firing.
			setCurrentItem(0, borderAnimation);
		}
	}

	public void setInterval(int interval) {
		// The new value applies from the next post; the message already pending keeps its old
		// delay.
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	/** 按住时停下，松开后接着翻 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				handler.removeMessages(0);
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling) {
				startScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
