package com.tellevo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevo.R;

/**
 * Lists share targets from two parallel arrays, names and icon resource ids, using a holder per
 * row.
 */
public class ShareAdapter extends BaseAdapter {

	private static class ShareHolder {
		public TextView name;
		public ImageView icon;
	}

	private int[] iconIds;
	private Context context;
	private String[] names;

	public ShareAdapter(Context context, int[] iconId, String[] nameRes) {
		iconIds = iconId;
		this.context = context;
		names = nameRes;

	}

	@Override
	public int getCount() {
		// The count follows names, so iconIds must be at least as long; index i in both arrays
		// describes the same entry.
		return names.length;
	}

	@Override
	public Object getItem(int index) {
		// Returns the name, not the icon id.
		return names[index];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ShareHolder holder;
		if (view == null) {
			holder = new ShareHolder();
			view = LayoutInflater.from(context).inflate(R.layout.share_item,
					parent, false);
			holder.name = (TextView) view.findViewById(R.id.share_name);
			holder.icon = (ImageView) view.findViewById(R.id.share_img);
			view.setTag(holder);
		} else {
			holder = (ShareHolder) view.getTag();
		}

		holder.name.setText(names[position]);
		// The icon resource is decoded into a bitmap on every bind, recycled rows included.
		holder.icon.setImageBitmap(BitmapFactory.decodeResource(
				context.getResources(), iconIds[position]));

		return view;
	}
}
