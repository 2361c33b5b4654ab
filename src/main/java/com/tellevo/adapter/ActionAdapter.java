/*
 * Binds ActivityItem rows for an event list, showing name, a time text, address, view count and an
 * image from the shared image cache. Rows are recycled through a ViewHolder kept in the row tag,
 * while the current item is stored on the eventLayout and delete-button tags. On a tap,
 * ActionItemClickListener and EventDeleteClickListener read the item back from those tags and pass
 * it to the OnEventActionListener. The delete button is shown on every row or on none, according
 * to showDelete.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.model.ActivityItem;
import com.tellevo.parser.StringUtil;

import java.util.ArrayList;

/**
 * Event list adapter.
 */
public class ActionAdapter extends ArrayAdapter<ActivityItem> {
	private int layoutId;
	private Context context;
	private boolean showDelete;
	/**
	 * Package-private so the click listener classes in this package can call it.
	 */
	OnEventActionListener listener;

	public interface OnEventActionListener {
		void onEventClick(ActivityItem targetEvent);

		void onEventDelete(ActivityItem targetEvent);
	}

	/**
	 * resource is passed to ArrayAdapter and is also the layout inflated in getView, so it must
	 * contain every id looked up there.
	 */
	public ActionAdapter(Context context, int resource, ArrayList<ActivityItem> objects, OnEventActionListener listener, boolean showDelete) {
		super(context, resource, objects);
		this.context = context;
		this.listener = listener;
		this.layoutId = resource;
		this.showDelete = showDelete;
	}

	/**
	 * The inflated row's tag is the ViewHolder. The click listeners are attached once per inflated
	 * row and read the bound ActivityItem from view tags, which are reset on every bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layoutId, parent, false);
			holder.eventLayout = (LinearLayout) convertView.findViewById(R.id.ll_event);
			holder.imageView = (ImageView) convertView.findViewById(R.id.event_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.event_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.event_time);
			holder.locationView = (TextView) convertView.findViewById(R.id.event_location);
			holder.personView = (TextView) convertView.findViewById(R.id.event_person);
			holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete);
			holder.deleteLayout.setOnClickListener(new EventDeleteClickListener(this));
			convertView.setOnClickListener(new ActionItemClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ActivityItem activity = getItem(position);
		String time = null;

		// Multi-day events show a date range with daily hours, and single-day events one date with
		// hours. Items without dates (the profile's arts) show no time.
		if (activity.beginDate == null) {
			time = "";
		} else if (!activity.beginDate.equals(activity.endDate)) {
			// endDate is compared with equals, so a row with a beginDate but a null endDate takes
			// this range branch.
			time = activity.beginDate + "至" + activity.endDate + " 每天" + activity.beginTime + "至" + activity.endTime;
		} else {
			time = activity.beginDate + " " + activity.beginTime + "至" + activity.endTime;
		}

		holder.timeView.setText(time);
		holder.nameView.setText(activity.name);
		holder.locationView.setText(activity.address);
		holder.personView.setText(activity.viewCounts + "人浏览");

		Bitmap cacheBitmap = null;
		// The placeholder is decoded on every bind, before the cache lookup. It is recycled right
		// away on a memory-cache hit because it then goes unused.
		Bitmap bitmapDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.event_back);
		String key = StringUtil.toCacheKey(activity.imageUrl);
		Bitmap memoryCache = AppConfig.imageCache.memoryCache.get(key);
		if (memoryCache != null) {
			cacheBitmap = memoryCache;
			if (bitmapDefault != null) {
				bitmapDefault.recycle();
			}
		} else {
			// A memory miss falls back to the disk cache, then to the placeholder.
			Uri imageUri = AppConfig.imageCache.diskCache.getUri(key);
			if (imageUri != null) {
				String uri = imageUri.getEncodedPath();
				// decodeFile returns null for a file it cannot decode, which leaves the image view
				// empty instead of showing the placeholder.
				cacheBitmap = BitmapFactory.decodeFile(uri);
			} else {
				cacheBitmap = bitmapDefault;
			}
		}

		// One flag for the whole adapter, reapplied on every bind because rows are recycled.
		if (showDelete) {
			holder.deleteLayout.setVisibility(View.VISIBLE);
		} else {
			holder.deleteLayout.setVisibility(View.GONE);
		}

		holder.imageView.setImageBitmap(cacheBitmap);
		// The ActivityItem is tagged on both the delete button and the row content, so each listener
		// can read it back.
		holder.deleteLayout.setTag(activity);
		holder.eventLayout.setTag(activity);
		return convertView;
	}

	/**
	 * Its fields are public because ActionItemClickListener reads eventLayout from it.
	 */
	class ViewHolder {
		public LinearLayout eventLayout;
		public ImageView imageView;
		public TextView nameView;
		public TextView timeView;
		public TextView locationView;
		public TextView personView;
		public LinearLayout deleteLayout;

		private ViewHolder() {
		}
	}
}
