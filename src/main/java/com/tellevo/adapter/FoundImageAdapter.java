package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.parser.StringUtil;

/**
 * Lists up to six image URLs, binding each row through a holder that keeps its ImageView. Each
 * image is looked for first in the memory cache and then as a URI in the disk cache, both keyed by
 * StringUtil.toCacheKey of the URL.
 */
public class FoundImageAdapter extends BaseAdapter {
	private Context context;
	private String[] imageUrls;

	public FoundImageAdapter(Context context, String[] imageUrls) {

		this.context = context;

		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// For example, 10 URLs give a count of 6 and 4 give 4, so positions past the sixth are
		// never requested.
		return clampCount(imageUrls.length);
	}

	@Override
	public Object getItem(int position) {
		return imageUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ImageHolder imageHolder;
		if (mView == null) {
			imageHolder = new ImageHolder();
			mView = LayoutInflater.from(context).inflate(
					R.layout.img_found_item, parent, false);

			imageHolder.imageView = (ImageView) mView
					.findViewById(R.id.found_img);

			mView.setTag(imageHolder);
		} else {
			imageHolder = (ImageHolder) mView.getTag();
		}
		// The cache lookups use the derived key, but the tag set below holds the raw URL.
		String imageUrl = StringUtil.toCacheKey(imageUrls[position]);

		Bitmap memBitmap = AppConfig.imageCache.memoryCache
				.get(imageUrl);

		if (memBitmap != null) {

			imageHolder.imageView.setImageBitmap(memBitmap);
		} else {

			Uri imageuri = AppConfig.imageCache.diskCache.getUri(imageUrl);
			// If neither cache has the URL, the image view is cleared.
			if (imageuri != null) {
				imageHolder.imageView.setImageURI(imageuri);
			} else {
				imageHolder.imageView.setImageDrawable(null);
			}
		}
		// FIT_XY stretches the image to the view's bounds, ignoring its aspect ratio.
		imageHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageHolder.imageView.setTag(imageUrls[position]);

		return mView;
	}

	private class ImageHolder {
		private ImageView imageView;
	}

	// Shows at most six images
	private int clampCount(int c) {
		int count;
		if (imageUrls.length >= 6) {
			count = 6;
		} else {
			count = c;
		}

		return count;
	}

}
