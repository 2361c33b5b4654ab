package com.tellevo;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    final FoundListFragment fragment;
    BannerPageChangeListener(FoundListFragment fragment){
        this.fragment=fragment;
    }
    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        for(int a = 0; a< fragment.bannerItems.size(); a++){
            ImageView imageView = (ImageView) fragment.indicatorLayout.getChildAt(a);
            if(i==a){
                imageView.setImageResource(R.drawable.current);
            }else{
                imageView.setImageResource(R.drawable.no_current);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
