package com.tellevo;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pager adapter whose pages are the host's prebuilt image views; the page count always equals
 * host.imageViews.size().
 */
class PagerAdapterImpl extends android.support.v4.view.PagerAdapter {

    PagerAdapterImpl(LoginOrRegsiter host) {
        this.host = host;
    }

    /**
     * instantiateItem returns the page view itself, so identity is the match test.
     */
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public int getCount() {
        return host.imageViews.size();
    }

    /**
     * Removes the view that instantiateItem added for this page.
     */
    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        ((ViewPager) viewGroup).removeView((ImageView) obj);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        ImageView imageview = (ImageView) host.imageViews.get(i);
        // Both -1 values are MATCH_PARENT for width and height, so each image fills the pager.
        viewGroup.addView(imageview, -1, -1);
        return imageview;
    }

    final LoginOrRegsiter host;
}
