/*
 * Updates the indicator images on a LoginOrRegsiter host when a ViewPager page is selected; the
 * two scroll callbacks do nothing.
 */
package com.tellevo;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    PageChangeListener(LoginOrRegsiter host) {
        this.host = host;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every indicator is reset on each selection, so the previous selection needs no tracking;
        // the id at index i is taken to belong to page i.
        for (int i = 0; i < host.imageIds.length; i++) {
            ImageView img = (ImageView) host.findViewById(host.imageIds[i]);

            if (position == i)
                img.setImageResource(R.drawable.vp_sel);
            else
                img.setImageResource(R.drawable.next_vp);

        }

    }

    final LoginOrRegsiter host;
}
