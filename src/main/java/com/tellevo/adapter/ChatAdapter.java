/*
 * Feeds a ListView with upload tasks drawn as chat bubbles. Each task's pending flag picks a left
 * or right row layout, and right rows also show send-state icons driven by the task's status.
 * getView recycles rows through a ChatHolder kept in the row tag, fills the time, text and rounded
 * avatar, and tags the avatar and text views with the task. Taps on those views reach
 * ChatAvatarClickListener and ChatContentClickListener, which read the tag back and pass it to the
 * ChatActionListener given to the constructor.
 */
package com.tellevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevo.R;
import com.tellevo.model.UploadStatus;
import com.tellevo.model.UploadTask;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.EmojiUtils;

import java.util.List;

public class ChatAdapter extends BaseAdapter{

	/**
	 * Held by reference, so positions index straight into the caller's list.
	 */
	private List<UploadTask> messages;	

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Package-private so the click listener classes in this package can call it; it must be
	 * non-null before any row is tapped.
	 */
	ChatActionListener listener;
	public interface ChatViewType{
		int TYPE_LEFT=0;
		int TYPE_RIGHT=1;
	}
	
	public ChatAdapter(Context context, List<UploadTask> messages,ChatActionListener listener) {
		this.context=context;
		this.messages = messages;	
		this.listener=listener;
		inflater = LayoutInflater.from(context);	
	}	

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {

		return getMessage(position);
	}

	public UploadTask getMessage(int position) {
		return messages.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A pending task is drawn on the left and any other task on the right. Because there are two
	 * types, ListView only hands back a convertView that was built for the same side.
	 */
	@Override
	public int getItemViewType(int position) {
		return messages.get(position).pending?ChatViewType.TYPE_LEFT:ChatViewType.TYPE_RIGHT;
	}

	/**
	 * Must cover both ChatViewType values, or a row inflated for one side could be recycled for
	 * the other.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UploadTask message = messages.get(position);		
		ChatHolder holder = null;
		// The layout can be chosen from the message only because getItemViewType uses the same
		// flag, so a recycled convertView was inflated for this side.
		boolean isLeft=message.pending;
		
		if (convertView == null ) {
			
			holder=new ChatHolder();
			
			if (isLeft) {
				convertView = inflater.inflate(R.layout.chat_item_msg_text_left,parent,false);
			} else {
				convertView = inflater.inflate(R.layout.chat_item_msg_text_right,parent,false);
				// Only the right layout has send-state icons. On left rows these fields stay null,
				// which is why updateSendState is skipped for them below.
				holder.failIcon=convertView.findViewById(R.id.tv_sendstate_fail);
				holder.sendingIcon=convertView.findViewById(R.id.tv_sendstate_sending);
			}		
			
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_userhead);	
			holder.isLeft=isLeft;
			
			// Listeners are attached once per inflated row. The task they report is read from the
			// tag set on every bind, so a recycled row reports its current task.
			holder.avatarView.setOnClickListener(new ChatAvatarClickListener(this));
			holder.contentView.setOnClickListener(new ChatContentClickListener(this));
			convertView.setTag(holder);
			
		}else{
			holder=(ChatHolder) convertView.getTag();
		}
		
		// Both branches set visibility, so a recycled row does not keep its previous task's time
		// line. A cancelled task shows its filePath there.
		if(message.cancelled){
			holder.timeView.setVisibility(View.VISIBLE);
			holder.timeView.setText(message.filePath);
		}else{
			holder.timeView.setVisibility(View.GONE);
		}
		
		EmojiUtils.showEmojiText(context,holder.contentView,message.title);				
		
		// The avatar is decoded from the task's uri when there is one, otherwise from the default
		// drawable. Both pass through toRoundBitmap.
		if (message.uri!=null) {
			Bitmap bm = BitmapFactory.decodeFile(message.uri.getEncodedPath());			
			holder.avatarView.setImageBitmap(BitmapUtils.toRoundBitmap(bm));
		}
		else{
			holder.avatarView.setImageBitmap(BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar_100)));
		}
		
		holder.avatarView.setTag(message);
		holder.contentView.setTag(message);
		
		if (!isLeft) {
			holder.updateSendState(message.status);
		}
		return convertView;
	}
	
	public interface ChatActionListener{
		void onAvatarClick(UploadTask task);
		void onContentClick(UploadTask task);
	}
	
	static class ChatHolder {
		public TextView timeView;
		public TextView contentView;
		public ImageView avatarView;
		public boolean isLeft=true;
		public View failIcon;
		public View sendingIcon;
		
		/**
		 * Switching on a null status throws NullPointerException. Each change is guarded by the
		 * icon's current state, so icons only move between VISIBLE and INVISIBLE, and an icon that
		 * is GONE stays GONE. Failed shows only the fail icon, Sending only the sending icon, and
		 * Finished shows neither.
		 */
		public void updateSendState(UploadStatus status){
			switch (status) {
			case Failed:				
				if (failIcon.getVisibility()==View.INVISIBLE) {
					failIcon.setVisibility(View.VISIBLE);
				}				
				if (sendingIcon.getVisibility()==View.VISIBLE) {
					sendingIcon.setVisibility(View.INVISIBLE);
				}
				break;

			case Sending:
				if (failIcon.getVisibility()==View.VISIBLE) {
					failIcon.setVisibility(View.INVISIBLE);
				}
				if (sendingIcon.getVisibility()==View.INVISIBLE) {
					sendingIcon.setVisibility(View.VISIBLE);
				}
				break;
				
			case Finished:
				if (failIcon.getVisibility()==View.VISIBLE) {
					failIcon.setVisibility(View.INVISIBLE);
				}
				if (sendingIcon.getVisibility()==View.VISIBLE) {
					sendingIcon.setVisibility(View.INVISIBLE);
				}
				break;

			default:
				break;
			}
		}
		
	}

}
