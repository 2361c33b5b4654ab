/*
 * Pages a ViewPager through the ImageView list held by a LoginOrRegsiter host, adding each view
 * when its page is created and removing it when the page is destroyed. The view itself serves as
 * the page key, which is why isViewFromObject compares by identity.
 */
package com.tellevo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class PagerAdapterImpl extends android.support.v4.view.PagerAdapter {

    PagerAdapterImpl(LoginOrRegsiter host) {
        this.host = host;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public int getCount() {
        return host.imageViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageview = host.imageViews.get(position);
        // MATCH_PARENT for width and height, so each image fills the pager.
        container.addView(imageview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageview;
    }

    final LoginOrRegsiter host;
}
