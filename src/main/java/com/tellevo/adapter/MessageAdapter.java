/*
 * Binds a list of Message objects to user message rows, filling the avatar, nickname, formatted
 * content, time and an unread dot. Click wiring happens once per inflated row. The listeners then
 * read the current Message from tags that getView refreshes on every bind. Avatars come from the
 * shared image cache, first memory, then disk, then a drawable chosen by sex.
 */
package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.model.Message;
import com.tellevo.model.MessageFormatter;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.StringUtil;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	/**
	 * Package-visible so the click listener classes can call it.
	 */
	MessageListener listener;
	private Context context;
	/**
	 * Held by reference, so later changes by the caller appear after notifyDataSetChanged; the
	 * long click listener searches this same list for the pressed message's index.
	 */
	List<Message> messages;
	
	public interface MessageListener {
		void onAvatarClick(Message message);
		void onItemLongClick(Message message, int position, View view, List<Message> messages);
		void onItemClick(Message message);
	}
	
	
	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public MessageAdapter(Context context, List<Message> messages,
			MessageListener listener) {
		super();
		this.listener = listener;
		this.context = context;
		this.messages = messages;
	}
	@Override
	public int getCount() {
		return messages.size();
	}
	public Message getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder = null;
		// A new row builds its holder and listeners here; a recycled row reuses both, so any
		// per-item data must reach the listeners through tags set below.
		if (convertView == null) {
			holder = new MessageViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_msg_user, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
			holder.messageText = (TextView) convertView
					.findViewById(R.id.message);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.infoLayout = convertView.findViewById(R.id.user_info_ll);
			holder.dotView = (ImageView) convertView.findViewById(R.id.dot);
			holder.avatar.setOnClickListener(new AvatarClickListener(this));
			
			convertView.setOnClickListener(new MessageItemClickListener(this));
			convertView.setOnLongClickListener(new MessageLongClickListener(this, position));
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		
		Message message = messages.get(position);
		
		
		
		// bmp starts as the rounded default avatar, so a message whose sex is neither "M" nor "F"
		// keeps the default when both caches miss.
		String url = StringUtil.toCacheKey(message.avatarPath);
		
		Bitmap bitmap = AppConfig.imageCache.memoryCache.get(url);
		Bitmap bmp = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar_100));
		if (bitmap != null) {
			bmp = BitmapUtils.toRoundBitmap(bitmap);
		} else {
			// Clears the recycled row's old avatar before the slower disk or drawable path runs.
			holder.avatar.setImageBitmap(null);
			Uri uri = AppConfig.imageCache.diskCache.getUri(url);
			if(uri!=null) {
				Bitmap  bitma = android.graphics.BitmapFactory.decodeFile(uri.getEncodedPath());	
				bmp = BitmapUtils.toRoundBitmap(bitma);
			} else {
				if(message.sex.equals("M")){
					bmp = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.man));
				} 
				if(message.sex.equals("F")) {
					bmp = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.woman));
				}
			}
		}
		holder.avatar.setImageBitmap(bmp);
		holder.nameText.setText(message.nickName);
		holder.messageText.setText(MessageFormatter.format(message.content));
		holder.timeText.setText(FileCache.format(message.time));
		// Both branches set visibility because a recycled row may still show the previous
		// message's state.
		if (message.read) {
			holder.dotView.setVisibility(View.GONE);
		} else {
			holder.dotView.setVisibility(View.VISIBLE);
		}
		// The tags are reset on every bind, so listeners attached at inflation act on this row's
		// current message.
		holder.infoLayout.setTag(message);
		holder.avatar.setTag(message);
		return convertView;
	}

	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	public class MessageViewHolder {
		public ImageView avatar;
		public TextView nameText;
		public TextView messageText;
		public TextView timeText;
		public View infoLayout;
		public ImageView dotView;
	}
}
