package com.tellevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevo.R;
import com.tellevo.model.Work;

import java.util.List;

/**
 * List of Work rows. getContext() must be an Activity, or the cast throws.
 */
public class StudioAdapter extends ArrayAdapter<Work> {

	public StudioAdapter(Context ctx, int textViewResourceId,
			List<Work> objects) {
		super(ctx, textViewResourceId, objects);

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		StudioHolder holder;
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

		// Only name, location and description are bound. avatar, trainInfo and worksCount keep
		// whatever the layout or a recycled row holds.
		Work w = getItem(position);
		holder.name.setText(w.email);
		holder.location.setText(w.province);
		holder.description.setText(w.country);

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
