package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellevo.AppConfig;
import com.tellevo.parser.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * Feeds a ViewPager from a list of data maps and a caller-supplied map from position to ImageView.
 * When a page is created, the view for that position gets three things: its bitmap from the app
 * image cache, keyed by toCacheKey of the map's activityurl value; a tag holding that key; and a
 * click listener built with this adapter and the position.
 */
public class ActivityListAdapter extends android.support.v4.view.PagerAdapter {

	Context context;
	List<Map<String, String>> dataList;
	private Map<Integer, ImageView> imageViews;
	String[] keys = new String[] { "activityurl", "otherurl", "id",
			"viewCounts", "activity_name" };

	public ActivityListAdapter(Context context,
			List<Map<String, String>> items, Map<Integer, ImageView> imageViews) {
		this.context = context;
		this.dataList = items;
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {

		return dataList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewPager pViewPager = ((ViewPager) container);
		// The view to remove is looked up by position in the shared map rather than taken from the
		// object argument.
		pViewPager.removeView(imageViews.get(position));

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageViews.get(position);

		// When the map has no view for the position, nothing is added to the container and null is
		// returned as the page object.
		if (imageView != null) {
			String src = StringUtil.toCacheKey(dataList.get(position).get(
					keys[0]));
			Bitmap bitmap = AppConfig.imageCache.get(src);
			// On a cache miss the view keeps whatever bitmap it already had.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			imageView.setTag(src);
			imageView.setOnClickListener(new ActivityClickListener(this,
					position));
			container.addView(imageView);
		}

		return imageView;
	}
}
