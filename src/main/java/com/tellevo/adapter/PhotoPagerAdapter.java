/*
 * Serves prebuilt photo pages to a ViewPager and fills each page's PhotoView from the shared image
 * cache when the page is instantiated. getItemPosition answers POSITION_NONE for every page, so
 * refresh makes the pager tear down and rebuild all pages. That rebuild reads the cache again and
 * shows photos cached since the last pass.
 */
package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.model.Event;
import com.tellevo.parser.StringUtil;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Pages are prebuilt views. Page i shows photoSet.imageUrls[i], so imageUrls must be at least as
 * long as pages.
 */
public class PhotoPagerAdapter extends PagerAdapter {

	private List<View> pages;
	private Event photoSet;
	
	public interface PhotoPagerListener {
		void onPageChanged(int position);
	}
	public PhotoPagerAdapter(Context context, List<View> pages,  
			PhotoPagerListener listener, Event photoSet) {
		super();	
		this.pages = pages;
		this.photoSet = photoSet;
	}

	/** Rebuilds the pages, so newly cached photos show. */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself, so object identity is the match test.
		return view==obj;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged recreate all pages instead of
		// keeping stale ones.
		return POSITION_NONE;
	}
	
	/**
	 * The page view must be detached here, because the same prebuilt view is added again when its
	 * page comes back, and a view that still has a parent cannot be added to a container.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPage(container,  position);
	}

	public View createPage(ViewGroup container, int position) {
		View view = pages.get(position);
		PhotoView photoView = ((PhotoView)view.findViewById(R.id.photo_view));
		ProgressBar progressBar = ((ProgressBar) view.findViewById(R.id.progress_bar));
		photoView.setTag(StringUtil.toCacheKey(photoSet.imageUrls[position]));
		progressBar.setTag(position);
		loadPhoto(photoSet.imageUrls[position], photoView,  progressBar);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		return view;
	}

	private void loadPhoto(String url, PhotoView photoView,
			 ProgressBar progressBar) {
		// On a cache miss nothing changes, so the progress bar stays as it is until a later
		// refresh finds the bitmap.
		Bitmap bitmap = AppConfig.imageCache.get(StringUtil.toCacheKey(url));
		if (bitmap != null) {
			photoView.setImageBitmap(bitmap);
			progressBar.setVisibility(View.GONE);
		} 
	}
}
