/*
 * Binds AccountInfo items into list rows. Each row shows a view count built from username, a name
 * from token, and an image looked up by nickname. Views are recycled through a ViewHolder kept as
 * the row's tag. The item itself is stored as the look-up button's tag on each bind, and both
 * click listeners read it back to call the OnWorkClickListener given at construction.
 */
package com.tellevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevo.model.AccountInfo;
import com.tellevo.parser.StringUtil;

import java.util.List;

public class WorkItemAdapter extends ArrayAdapter<AccountInfo> {
	private int resource;
	private Context context;
	/**
	 * Package-visible so ItemClickListener and LookUpClickListener can call it.
	 */
	OnWorkClickListener listener;

	public WorkItemAdapter(Context _context, int _resource,
			List<AccountInfo> items, OnWorkClickListener listener) {
		super(_context, _resource, items);
		context = _context;
		resource = _resource;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Listeners are attached only when a row is first inflated. They read the item from tags
		// at click time, so recycled rows need no new listeners.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(resource,
					parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.viewCount = (TextView) convertView.findViewById(R.id.views);
			holder.lookUpButton = (TextView) convertView
					.findViewById(R.id.look_up);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);

			convertView.setOnClickListener(new ItemClickListener(this));

			holder.lookUpButton.setOnClickListener(new LookUpClickListener(
					this));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountInfo ei = getItem(position);
		holder.viewCount.setText(ei.username + "人浏览");
		holder.nameText.setText(ei.token);

		// The image key comes from nickname, so items with equal nicknames share one cached image.
		String cacheKey = StringUtil.toCacheKey(ei.nickname);

		Bitmap cachedBitmap = AppConfig.imageCache.memoryCache
				.get(cacheKey);
		// The fallback bitmap is decoded on every call, even when the memory cache hits.
		Bitmap defBmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.event_back);

		// Lookup order is memory cache, then the disk cache file, then the fallback.
		if (cachedBitmap == null) {
			cachedBitmap = defBmp;
			// If the disk file exists but fails to decode, the row shows the default rather than
			// no image.
			Uri uri = AppConfig.imageCache.diskCache.getUri(cacheKey);
			if (uri != null)
				cachedBitmap = BitmapFactory.decodeFile(uri.getEncodedPath());
			if (cachedBitmap == null)
				cachedBitmap = defBmp;
		}
		holder.imageView.setImageBitmap(cachedBitmap);
		// Reset on each bind so a recycled row reports its current item rather than the one it
		// showed before.
		holder.lookUpButton.setTag(ei);
		return convertView;
	}

	/**
	 * Only lookUpButton is package-visible, because ItemClickListener reads its tag.
	 */
	class ViewHolder {
		private TextView viewCount;
		TextView lookUpButton;
		private TextView nameText;
		private ImageView imageView;
	}

	/**
	 * Receives the AccountInfo of the tapped row or look-up button.
	 */
	public interface OnWorkClickListener {
		void onItemAction(AccountInfo e);
	}
}
