/*
 * Binds a list of user maps to the rows of a fans or attention list and sends row clicks back to
 * an OnFansActionListener. Each row's avatar starts from a sex-based default and is replaced by a
 * memory-cached or disk-cached image keyed by the avatar path. The type given at construction
 * stays fixed, and it decides whether rows read as fans or as attention entries with a cancel
 * control. The click listeners carry the row position and call the shared listener field.
 */
package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.StringUtil;

import java.util.List;
import java.util.Map;

public class FansAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> users;
	private int type;// type: 2 = fans, otherwise attention
	/**
	 * Package-private so that CancelAttentionClickListener and FanItemClickListener can call it
	 * directly.
	 */
	OnFansActionListener listener;

	public interface OnFansActionListener {

		void onUserClick(int position);

		void onCancelAttention(int position);
	}

	public FansAdapter(Context context, List<Map<String, String>> list, OnFansActionListener listener, String myType) {
		Log.i("888", "FansAdapter list = " + list);
		this.context = context;
		this.users = list;
		this.listener = listener;
		// myType must be a decimal integer string, or Integer.valueOf throws NumberFormatException
		// and no adapter is built.
		type = Integer.valueOf(myType).intValue();
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.fans_item, parent, false);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.descView = (TextView) convertView.findViewById(R.id.user_desc);
			holder.cancelView = (TextView) convertView.findViewById(R.id.txt_cancel);
			holder.userLayout = (LinearLayout) convertView.findViewById(R.id.ll_user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Bound on every call so that recycled rows report their current position
		holder.avatarView.setOnClickListener(new FanAvatarClickListener(this, position));
		holder.userLayout.setOnClickListener(new FanItemClickListener(this, position));

		// Avatar precedence is the default, then the sex-based image, then the memory cache, then
		// the disk cache. For example, sex "F" with a memory miss and a disk URI ends with the
		// decoded disk file.
		Bitmap bitmapDefault = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.default_avatar_100));
		Bitmap cacheBitmap = bitmapDefault;
		if (users.get(position).get("sex").equals("M")) {
			cacheBitmap = BitmapUtils
					.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.man));
		}
		if (users.get(position).get("sex").equals("F")) {
			cacheBitmap = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.woman));
		}
		String key = StringUtil.toCacheKey(users.get(position).get("avatar_path"));
		Bitmap memoryCache = AppConfig.imageCache.memoryCache.get(key);
		if (memoryCache != null) {
			cacheBitmap = BitmapUtils.toRoundBitmap(memoryCache);
		} else {
			Uri imageUri = AppConfig.imageCache.diskCache.getUri(key);
			// A null URI means the image is in neither cache, so the sex-based or default avatar
			// stays.
			if (imageUri != null) {
				String uri = imageUri.getEncodedPath();
				cacheBitmap = BitmapUtils.toRoundBitmap(BitmapFactory.decodeFile(uri));
			}
		}
		holder.avatarView.setImageBitmap(cacheBitmap);
		holder.nameView.setText(users.get(position).get("user_name"));
		// type never changes after construction, so every row takes the same branch and a recycled
		// row never keeps a cancel listener from the other mode.
		if (type == 2) {
			holder.descView.setText(context.getResources().getText(R.string.fans_desc));
		} else {
			holder.descView.setText(context.getResources().getText(R.string.attention_desc));
			holder.cancelView.setText(context.getResources().getText(R.string.cancel_attention));
			holder.cancelView.setOnClickListener(new CancelAttentionClickListener(this, position));
		}
		return convertView;
	}

	/**
	 * Stored as the row view's tag so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	private class ViewHolder {
		private ImageView avatarView;
		private TextView nameView;
		private TextView descView;
		private TextView cancelView;
		private LinearLayout userLayout;
	}
}
