package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.parser.Logger;
import com.tellevo.parser.Prefs;
import com.tellevo.parser.StringUtil;

import java.util.List;

/**
 * Lists skins by path, marks the one saved under the select preference, and sizes each preview to
 * half the screen width. Two values are special: 1 shows a bundled background, and 2 swaps the
 * image for the phoneSkin layout. Any other value is looked up in the app image cache. Both
 * clickable views carry the path as their tag, which SkinImageClickListener and
 * PhoneSkinClickListener hand to SkinListener.
 */
public class SkinAdapter extends BaseAdapter {
	private Context context;
	private List<String> skins;
	private Prefs prefs;
	/**
	 * Read by the two click listeners in this package.
	 */
	SkinListener listener;

	public SkinAdapter(Context context, List<String> skins, SkinListener listener) {
		this.skins = skins;
		this.context = context;
		prefs = Prefs.getInstance(context);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return skins.size();
	}

	@Override
	public Object getItem(int position) {
		return skins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SkinHolder holder;

		if (view == null) {
			holder = new SkinHolder();
			view = LayoutInflater.from(context).inflate(R.layout.skin_item,
					parent, false);
			holder.selectView = (ImageView) view.findViewById(R.id.selete);
			holder.skinImage = (ImageView) view.findViewById(R.id.img_skin);
			holder.phoneSkin = (LinearLayout) view
					.findViewById(R.id.phone_skin);

			holder.skinImage.setOnClickListener(new SkinImageClickListener(
					this));
			holder.phoneSkin
					.setOnClickListener(new PhoneSkinClickListener(this));

			view.setTag(holder);
		} else {
			holder = (SkinHolder) view.getTag();
		}
		ViewGroup.LayoutParams lp;

		String curSkin = skins.get(position);

		// The preference is read on every bind, so a saved change appears once the list is
		// redrawn.
		String prefsSelect = prefs.getString("select");
		// The stored value is compared with the path as the server gives it, so it must be saved in
		// that form.
		if (prefsSelect.equals(curSkin)) {
			holder.selectView.setVisibility(View.VISIBLE);
		} else {
			holder.selectView.setVisibility(View.GONE);
		}
		// Both views are reset to the default state before the special cases, since a recycled row
		// may have shown skin 2.
		holder.skinImage.setVisibility(View.VISIBLE);
		holder.phoneSkin.setVisibility(View.GONE);

		// 动态设置图片宽高比例

		lp = holder.skinImage.getLayoutParams();
		lp.width = AppConfig.screenWidth / 2;
		// The height is 0.521 of the width; for example, a 1080-pixel screen gives a width of 540
		// and a height of (int) 281.34, which is 281.
		lp.height = (int) (lp.width * 0.521);

		if (curSkin.equals("1")) {
			holder.skinImage.setImageResource(R.drawable.default_center_bg);
		} else if (curSkin.equals("2")) {
			holder.skinImage.setVisibility(View.GONE);
			holder.phoneSkin.setVisibility(View.VISIBLE);
			lp = holder.phoneSkin.getLayoutParams();
			lp.width = AppConfig.screenWidth / 2;
			lp.height = (int) (lp.width * 0.521);
			// In this branch lp refers to the phoneSkin params, and that same object is also set
			// on skinImage below.
			holder.phoneSkin.setLayoutParams(lp);

		} else {
			Logger.getInstance().log("GridKinAdapter 125 path = " + curSkin);
			// Other values are used directly as the cache key, without toCacheKey.
			Bitmap bitmap = AppConfig.imageCache.get(curSkin);
			// On a cache miss the image is cleared, so a recycled row shows no other skin.
			if (bitmap != null) {
				Logger.getInstance().log("============128================");
				holder.skinImage.setVisibility(View.VISIBLE);
				holder.phoneSkin.setVisibility(View.GONE);
				holder.skinImage.setImageBitmap(bitmap);
			} else {
				holder.skinImage.setImageDrawable(null);
			}
		}

		holder.skinImage.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.skinImage.setLayoutParams(lp);

		// Both tags get the path that the click listeners pass to SkinListener.
		holder.phoneSkin.setTag(curSkin);
		holder.skinImage.setTag(curSkin);

		return view;
	}

	class SkinHolder {
		public ImageView skinImage;
		public ImageView selectView;
		public LinearLayout phoneSkin;
	}

	public interface SkinListener {
		void onSkinSelected(String path);

		void onPhoneSkinSelected(String path);
	}

}
