package com.tellevo;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The pages are exactly activity.pageViews, and each page object is the view itself, which the
 * identity check relies on.
 */
class MainPagerAdapter extends android.support.v4.view.PagerAdapter {
	MainPagerAdapter(final MainActivity activity) {
		this.activity = activity;
	}

	final MainActivity activity;

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return activity.pageViews.size();
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(activity.pageViews.get(arg1));
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(activity.pageViews.get(arg1));
		// The view is returned as the page key, matching the identity comparison above.
		return activity.pageViews.get(arg1);
	}
}
