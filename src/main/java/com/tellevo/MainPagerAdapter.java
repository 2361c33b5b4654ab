/*
 * Serves MainActivity.pageViews as the pages of a ViewPager, using each page's View itself as its
 * key object.
 */
package com.tellevo;

import android.support.v4.view.ViewPager;
import android.view.View;

class MainPagerAdapter extends android.support.v4.view.PagerAdapter {
	MainPagerAdapter(final MainActivity activity) {
		this.activity = activity;
	}

	final MainActivity activity;

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public int getCount() {
		// The page count follows the list size, so pages must be added to or removed from
		// pageViews before the pager is told of the change.
		return activity.pageViews.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(activity.pageViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(activity.pageViews.get(position));
		// The list element is returned as the key, matching the identity test in isViewFromObject.
		return activity.pageViews.get(position);
	}
}
