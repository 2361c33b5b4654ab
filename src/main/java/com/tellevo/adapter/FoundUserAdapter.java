/*
 * Binds User rows for a feed of found users, showing a badge, name, elapsed upload time, distance,
 * city, signature, sex icon, type, a circular avatar and a grid of small work images. Each bind
 * builds a new grid adapter and new click listeners, and tags the user on every clickable view.
 * The listener classes then read the user from the tapped view and pass it to
 * OnUserActionListener. Avatars come from the shared memory cache, then the disk cache, and
 * otherwise fall back to drawables chosen by sex.
 */
package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.model.User;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.StringUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * The caller-supplied layout must contain every view id looked up in getView.
 */
public class FoundUserAdapter extends ArrayAdapter<User> {
	private Context context;
	private int layoutId;
	/**
	 * Package-private so the listener classes in this package can call it.
	 */
	OnUserActionListener listener;

	public interface OnUserActionListener {

		void onItemClick(User user);

		void onAvatarClick(User user);
	}

	/**
	 * textViewResourceId is used as the row layout to inflate, not as a text view id.
	 */
	public FoundUserAdapter(Context context, int textViewResourceId, ArrayList<User> objects, OnUserActionListener listener) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.layoutId = textViewResourceId;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layoutId, parent, false);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.sexIcon = (ImageView) convertView.findViewById(R.id.sex_type);
			holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.distanceView = (TextView) convertView.findViewById(R.id.user_distance);
			holder.uploadTimeView = (TextView) convertView.findViewById(R.id.upload_time);
			holder.typeView = (TextView) convertView.findViewById(R.id.user_type);
			holder.locationView = (TextView) convertView.findViewById(R.id.user_location);
			holder.signatureView = (TextView) convertView.findViewById(R.id.user_signature);
			holder.gridView = (GridView) convertView.findViewById(R.id.found_gridview);
			holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.ll_found_head);
			holder.foundLayout = (LinearLayout) convertView.findViewById(R.id.ll_found);
			holder.userLayout = (LinearLayout) convertView.findViewById(R.id.ll_user);
			holder.gridLayout = (RelativeLayout) convertView.findViewById(R.id.ll_grid);
			holder.imageGrid = (ImageView) convertView.findViewById(R.id.img_grid);
			holder.attestation = (ImageView) convertView.findViewById(R.id.attestation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		User user = getItem(position);

		// The attestation badge is hidden first and shown only for authorized == 1, so a recycled
		// row never keeps it.
		holder.attestation.setVisibility(View.GONE);
		if (user.authorized == 1) {
			holder.attestation.setVisibility(View.VISIBLE);
		}
		holder.nameView.setText(user.userName);
		// Seconds since upload: the millisecond difference is divided by 1000, then cast, so
		// 90,500 ms gives 90. A future upload time clamps to 0 before user.uploadTime is added in
		// the same seconds unit.
		long temp = new Date(System.currentTimeMillis()).getTime() - user.fetchedAt.getTime();
		int offsetTime = (int) (temp / 1000);
		offsetTime = offsetTime < 0 ? 0 : offsetTime;
		// uploadTime grows by the seconds since fetchedAt, so a row drawn later shows a larger
		// value. For example, 120 plus 90 gives 210, which is passed to FileCache.format.
		offsetTime += user.uploadTime;

		holder.uploadTimeView.setText(FileCache.format(offsetTime));
		// The distance view is shown only when hasDistance is set, so a recycled row does not keep
		// an old distance.
		if (user.hasDistance) {
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.distanceView.setText(StringUtil.formatDistance(user.distance));
		} else {
			holder.distanceView.setVisibility(View.GONE);
		}
		holder.locationView.setText(user.city);
		// signature must be non-null; an empty one hides the view.
		if (!user.desc.equals("")) {
			holder.signatureView.setVisibility(View.VISIBLE);
			holder.signatureView.setText(user.desc);
		} else {
			holder.signatureView.setVisibility(View.GONE);
		}

		String key = StringUtil.toCacheKey(user.avatarPath);
		Bitmap memoryCache = AppConfig.imageCache.memoryCache.get(key);
		// Avatar precedence: the default, then the sex-specific icon for "M" or "F", then the
		// memory cache, then the disk cache. Every candidate is circle-cropped.
		Bitmap cacheBitmap = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_avatar_100));
		// sex must be non-null; "M" and "F" replace the default, and any other value keeps it.
		if (user.sex.equals("M")) {
			cacheBitmap = BitmapUtils
					.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.man));
		}
		if (user.sex.equals("F")) {
			cacheBitmap = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.woman));
		}
		if (memoryCache != null) {
			cacheBitmap = BitmapUtils.toRoundBitmap(memoryCache);
		} else {
			Uri imageUri = AppConfig.imageCache.diskCache.getUri(key);
			if (imageUri != null) {
				String uri = imageUri.getEncodedPath();
				cacheBitmap = BitmapUtils.toRoundBitmap(BitmapFactory.decodeFile(uri));
			}
		}
		holder.avatarView.setImageBitmap(cacheBitmap);
		// The comparison is by id, so any row showing the current user is overridden.
		if (user.userId == AppConfig.loginState.user.id) {
			// The logged-in user's own avatar is applied by AvatarUtils
			AvatarUtils.setAvatar(holder.avatarView, user.sex);
		}

		// Any value other than "M" shows the female icon.
		if (user.sex.equals("M")) {
			holder.sexIcon.setImageResource(R.drawable.icon_male);
		} else {
			holder.sexIcon.setImageResource(R.drawable.icon_female);
		}
		holder.typeView.setText(FileCache.getTypeName(user.userType));
		// A null worksSmall array hides the whole grid area. The imageGrid indicator appears only from
		// six images up, and INVISIBLE keeps its space below that.
		if (user.worksSmall != null) {
			// For example, 5 images hide the indicator but keep its space, while 6 or more show
			// it.
			if (user.worksSmall.length < 6) {
				holder.imageGrid.setVisibility(View.INVISIBLE);
			} else {
				holder.imageGrid.setVisibility(View.VISIBLE);
			}
			holder.gridLayout.setVisibility(View.VISIBLE);
			holder.gridView.setVisibility(View.VISIBLE);
			// A new FoundImageAdapter is built on every bind because the GridView is recycled with
			// the row.
			FoundImageAdapter imageAdapter = new FoundImageAdapter(context, user.worksSmall);
			holder.gridView.setAdapter(imageAdapter);
		} else {
			holder.gridView.setVisibility(View.GONE);
			holder.imageGrid.setVisibility(View.GONE);
			holder.gridLayout.setVisibility(View.GONE);
		}

		// Listeners and tags are set on every bind. The grid listener captures the user directly,
		// and the others read it from the view tags set below.
		holder.gridView.setOnItemClickListener(new UserItemClickListener(this, user));
		holder.avatarView.setOnClickListener(new UserAvatarClickListener(this));
		holder.headerLayout.setOnClickListener(new UserHeaderClickListener(this));
		// foundLayout and gridLayout both lead to onItemClick through the same listener class.
		holder.foundLayout.setOnClickListener(new FoundClickListener(this));
		holder.userLayout.setOnClickListener(new UserInfoClickListener(this));
		holder.gridLayout.setOnClickListener(new FoundClickListener(this));

		holder.gridLayout.setTag(user);
		holder.userLayout.setTag(user);
		holder.avatarView.setTag(user);
		holder.headerLayout.setTag(user);
		holder.foundLayout.setTag(user);
		holder.gridView.setTag(user);
		return convertView;
	}

	/**
	 * Stored only in the row's tag and read back when a recycled row is bound again.
	 */
	private class ViewHolder {
		private ImageView avatarView;
		private ImageView sexIcon;
		private TextView nameView;
		private TextView distanceView;
		private TextView uploadTimeView;
		private TextView typeView;
		private TextView locationView;
		private TextView signatureView;
		private GridView gridView;
		private LinearLayout headerLayout;
		private LinearLayout foundLayout;
		private LinearLayout userLayout;
		private RelativeLayout gridLayout;
		private ImageView imageGrid;
		private ImageView attestation;
	}
}
