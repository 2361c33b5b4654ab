package com.tellevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.model.Work;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.StringUtil;

import java.util.List;

/**
 * Binds Work records into friend rows showing name, round avatar, sex icon, type, location, an
 * optional distance and a description. The avatar comes from the memory cache, then from a
 * disk-cached file, and otherwise from a bundled image picked by the phone field; whichever is
 * chosen is rounded by BitmapUtils.toRoundBitmap. Going by the code, email is shown as the name,
 * phone is read as sex, address is the avatar URL, description is the type code, province is the
 * location and country is the description text.
 */
public class FriendAdapter extends ArrayAdapter<Work> {
	private Context context;

	public FriendAdapter(Context context, int textViewResourceId,
			List<Work> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FriendHolder holder;
		// getContext() is cast to Activity to use its layout inflater, so the adapter must be
		// built with an Activity context.
		Activity activity = (Activity) getContext();
		// 重用convertView
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_friend,
					parent, false);
			holder = new FriendHolder();

			holder.avatar = (ImageView) view.findViewById(R.id.user_avatar);
			holder.name = (TextView) view.findViewById(R.id.user_name);
			holder.sexIcon = (ImageView) view.findViewById(R.id.sex_type);
			holder.type = (TextView) view.findViewById(R.id.user_type);
			holder.location = (TextView) view.findViewById(R.id.user_location);
			holder.distance = (TextView) view.findViewById(R.id.user_distance);
			holder.description = (TextView) view.findViewById(R.id.user_desc);

			view.setTag(holder);
		} else {
			holder = (FriendHolder) view.getTag();
		}

		Work w = getItem(position);
		holder.name.setText(w.email);
		// The raw address is turned into the key that both caches use.
		String address = StringUtil.toCacheKey(w.address);
		Bitmap memBitmap = AppConfig.imageCache.memoryCache
				.get(address);

		// This default decode is always replaced by one of the sex avatars below.
		Bitmap avatar = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_avatar_100);
		avatar = BitmapUtils.toRoundBitmap(avatar);

		// A "M" value selects the male avatar and icon; every other value, including lowercase,
		// selects the female ones. A null phone throws here.
		if (w.phone.equals("M")) {
			avatar = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.man);
			avatar = BitmapUtils.toRoundBitmap(avatar);
			holder.sexIcon.setImageResource(R.drawable.icon_male);
		} else {
			avatar = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.woman);
			avatar = BitmapUtils.toRoundBitmap(avatar);
			holder.sexIcon.setImageResource(R.drawable.icon_female);
		}

		// Precedence: memory-cached avatar, then disk-cached file, then the sex avatar.
		if (memBitmap != null) {
			avatar = BitmapUtils.toRoundBitmap(memBitmap);
		} else {
			// The avatar view is cleared before the disk lookup and then set again below in every
			// case.
			holder.avatar.setImageBitmap(null);

			Uri imageuri = AppConfig.imageCache.diskCache.getUri(address);
			if (imageuri != null) {
				// The disk-cached image is decoded directly from the URI's encoded path.
				Bitmap reBitmap = BitmapFactory.decodeFile(imageuri
						.getEncodedPath());
				avatar = BitmapUtils.toRoundBitmap(reBitmap);
			}

		}

		holder.avatar.setImageBitmap(avatar);

		// The description field goes to FileCache.getTypeName to produce the type label.
		holder.type.setText(FileCache.getTypeName(w.description));

		// The distance is shown only when showDistance is set.
		if (w.showDistance) {
			holder.distance.setVisibility(View.VISIBLE);
			holder.distance.setText(StringUtil.formatDistance(w.distance));
		} else {
			holder.distance.setVisibility(View.GONE);
		}

		holder.location.setText(w.province);
		holder.description.setText(w.country);

		return view;
	}

	public final class FriendHolder {
		public ImageView avatar;
		public TextView name;
		public ImageView sexIcon;
		public TextView type;
		public TextView location;
		public TextView distance;
		public TextView extraView;
		public TextView description;
	}

}
