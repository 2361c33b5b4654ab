/*
 * Keeps the banner's page indicators in step with the pager: on each page selection, every dot in
 * the fragment's indicator row is redrawn, current or not.
 */
package com.tellevo;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    final FoundListFragment fragment;
    BannerPageChangeListener(FoundListFragment fragment){
        this.fragment=fragment;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Indicator child i stands for banner page i, because showBanners adds dots in the same
        // loop that fills the banner list.
        for(int i = 0; i< fragment.bannerItems.size(); i++){
            ImageView imageView = (ImageView) fragment.indicatorLayout.getChildAt(i);
            if(position==i){
                imageView.setImageResource(R.drawable.current);
            }else{
                imageView.setImageResource(R.drawable.no_current);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
