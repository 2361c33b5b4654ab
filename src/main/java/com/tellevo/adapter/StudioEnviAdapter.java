/*
 * Binds a list of image URLs to rows that show the cached image scaled to the screen width. In
 * "editor" mode each row shows a delete area. In any other mode the delete area is hidden and
 * image clicks report the URL to an OnStudioActionListener. Row state travels in view tags: the
 * image view holds its URL and the delete area holds its position.
 */
package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.parser.DensityUtil;
import com.tellevo.parser.StringUtil;

import java.util.List;

/**
 * Adapter for the studio environment images.
 */
public class StudioEnviAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	private String mode;
	OnStudioActionListener listener;

	public static class ViewHolder {
		public ImageView studioImage;
		public LinearLayout deleteLayout;
		public RelativeLayout deleteContainer;
	}

	public StudioEnviAdapter(Context context, List<String> items, String mode, OnStudioActionListener listener) {
		this.context = context;
		this.items = items;
		this.mode = mode;
		this.listener = listener;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.studio_envi_item, parent, false);
			holder.studioImage = (ImageView) convertView.findViewById(R.id.studio_img);
			holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_delete);
			holder.deleteContainer = (RelativeLayout) convertView.findViewById(R.id.relat_delete);
			// Created once per inflated row and given only the adapter. The row's current position
			// is carried in the tag that is set on every bind below.
			holder.deleteLayout.setOnClickListener(new StudioEnviDeleteClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imageUrl = items.get(position);
		String key = StringUtil.toCacheKey(imageUrl);
		// Only the shared cache is consulted, and a miss clears the image instead of loading the
		// URL.
		Bitmap cacheBitmap = AppConfig.imageCache.get(key);
		LayoutParams lp = holder.studioImage.getLayoutParams();
		if (cacheBitmap != null) {
			holder.studioImage.setImageBitmap(cacheBitmap);
			// Width is the screen width less 10 dp, and height keeps the bitmap's aspect ratio.
			// For example, a 1080 px screen with 10 dp = 30 px gives width 1050, and a 700x467
			// bitmap scales by 1.5 to height 700.
			lp.width = AppConfig.screenWidth - DensityUtil.dpToPx(10.0F);
			float scale = (float) lp.width / (float) (cacheBitmap.getWidth());
			lp.height = (int) (cacheBitmap.getHeight() * scale);
		} else {
			holder.studioImage.setImageDrawable(null);
		}
		holder.studioImage.setScaleType(ScaleType.FIT_XY);
		holder.studioImage.setLayoutParams(lp);

		if (mode.equals("editor")) {
			holder.deleteContainer.setVisibility(View.VISIBLE);
		} else {
			holder.deleteContainer.setVisibility(View.GONE);
			holder.studioImage.setOnClickListener(new ImageClickListener(this));
		}
		holder.studioImage.setTag(imageUrl);
		holder.deleteLayout.setTag(position);
		return convertView;
	}

	public interface OnStudioActionListener {

		void onDelete(int position);

		void onImageClick(String path);
	}
}
