package com.tellevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.model.Work;
import com.tellevo.parser.BitmapUtils;

import java.util.List;

/**
 * Binds Work records into studio rows showing name, location, description, training info, works
 * count and a round avatar. The avatar comes from the app image cache keyed by the raw address,
 * otherwise from the bundled default image, and it always passes through
 * BitmapUtils.toRoundBitmap.
 */
public class StudioAdapter extends ArrayAdapter<Work> {

	public StudioAdapter(Context ctx, int textViewResourceId,
			List<Work> objects) {
		super(ctx, textViewResourceId, objects);

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		StudioHolder holder;
		// The context must be an Activity, since its layout inflater builds the rows.
		Activity activity = (Activity) getContext();
		// 重用convertView
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.item_studio,
					parent, false);

			holder = new StudioHolder();
			holder.avatar = (ImageView) view.findViewById(R.id.user_avatar);
			holder.name = (TextView) view.findViewById(R.id.user_name);
			holder.location = (TextView) view.findViewById(R.id.user_location);
			holder.trainInfo = (TextView) view.findViewById(R.id.train_info);
			holder.worksCount = (TextView) view.findViewById(R.id.works_count);
			holder.description = (TextView) view.findViewById(R.id.user_desc);

			view.setTag(holder);
		} else {
			holder = (StudioHolder) view.getTag();
		}

		// Every view is bound, so a recycled row keeps nothing of the row it showed before.
		Work w = getItem(position);
		holder.name.setText(w.email);
		holder.location.setText(w.province);
		holder.description.setText(w.country);
		holder.trainInfo.setText(w.subject);
		// The width field is shown as the count; for example, 12 becomes "12 作品".
		holder.worksCount.setText(w.width + " 作品");
		// 头像：缓存里的，否则默认头像
		Bitmap avatar = AppConfig.imageCache.get(w.address);
		// The cache is queried with the raw address here, whereas FriendAdapter first passes it
		// through toCacheKey.
		if (avatar == null) {
			avatar = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.default_avatar_100);
		}
		// toRoundBitmap runs on every bind, even for a cached image.
		holder.avatar.setImageBitmap(BitmapUtils.toRoundBitmap(avatar));

		return view;
	}

	public final class StudioHolder {
		public ImageView avatar;
		public TextView name;
		public TextView location;
		public TextView trainInfo;
		public TextView worksCount;
		public TextView description;
	}

}
