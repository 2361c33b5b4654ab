/*
 * Lists comments below a fixed header row. Position 0 is always the header view inflated once in
 * the constructor, and each later position maps to comments.get(position - 1). Comment rows are
 * recycled through a CommentHolder in the row tag and show the formatted time, name, emoji text, a
 * rounded avatar from the shared disk image cache, and the send state. The avatar and the content
 * layout carry the comment as their tag, so the two click listener classes can pass it to the
 * CommentActionListener.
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

import com.tellevo.R;
import com.tellevo.AppConfig;
import com.tellevo.model.Comment;
import com.tellevo.model.UploadStatus;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.EmojiUtils;
import com.tellevo.parser.StringUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Comment> comments;
	private Context context;
	CommentActionListener listener;
	private View headerView;
	
	public CommentAdapter(Context context, List<Comment> comments,CommentActionListener listener) {
		this.context=context;
		this.comments = comments;		
		this.listener=listener;
		inflater = LayoutInflater.from(context);	
		// Inflated with no parent and never tagged, which lets getView tell it apart from a
		// recycled comment row.
		headerView = inflater.inflate(R.layout.item_comment_top, null);
	}
	

	@Override
	public int getCount() {
		// One extra row for the header. For example, 3 comments give a count of 4, and position 3
		// shows comments.get(2).
		return comments.size()+1;
	}

	@Override
	public Object getItem(int position) {

		return getComment(position);
	}

	// position 0 is the header view
	public Comment getComment(int position) {		
		// Returns null for the header, so getItem(0) is null too and callers must check before
		// using it.
		return position==0?null:comments.get(position-1);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		if (position==0) {
			return headerView;
		}		
		Comment comment = comments.get(position-1);		
		CommentHolder holder = null;
		
		// With a single view type, ListView may offer the untagged header as convertView for a
		// comment row. The tag check makes that case inflate a fresh row instead of casting a null
		// holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.item_comment, parent,false);
			holder = new CommentHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_username);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.contentLayout=convertView.findViewById(R.id.content_rl);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.failIcon=convertView.findViewById(R.id.tv_sendstate_fail);
			holder.sendingIcon=convertView.findViewById(R.id.tv_sendstate_sending);
			
			holder.avatarView.setOnClickListener(new CommentAvatarClickListener(this));
			// The whole content area takes taps, not just the text view, and the comment is read
			// from its tag.
			holder.contentLayout.setOnClickListener(new CommentContentClickListener(this));
			convertView.setTag(holder);
			
		}else{
			holder=(CommentHolder) convertView.getTag();
		}		
		
		holder.timeView.setText(StringUtil.formatTime(comment.time));
		holder.nameView.setText(comment.userName);
		EmojiUtils.showEmojiText(context,holder.contentView,comment.content);
		
		String avatarUrl = comment.avatar;
		// The avatar URL becomes a cache key that is looked up on disk only. A miss falls back to
		// the default drawable.
		String imgUrl=StringUtil.toCacheKey(avatarUrl);
		Uri imgPath = AppConfig.imageCache.diskCache.getUri(imgUrl);
		
		if (imgPath!=null) {
			Bitmap bm = BitmapFactory.decodeFile(imgPath.getEncodedPath());			
			holder.avatarView.setImageBitmap(BitmapUtils.toRoundBitmap(bm));
		}
		else{
			holder.avatarView.setImageBitmap(BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar_100)));
		}
		
		
		holder.avatarView.setTag(comment);
		holder.contentLayout.setTag(comment);
		// Called for every comment row, because every inflated comment row has both send-state
		// icons.
		holder.updateSendState(comment.status);
		
		return convertView;
	}
	
	static class CommentHolder{		
		public TextView timeView;
		public TextView nameView;
		public TextView contentView;
		public ImageView avatarView;
		public View failIcon;
		public View sendingIcon;
		public View contentLayout;

		/**
		 * Here the icons move between VISIBLE and GONE. The time is hidden while a comment is
		 * Failed or Sending and shown again once it is Finished. Each change is guarded by the
		 * current state, so a view left INVISIBLE stays as it is. A null status throws
		 * NullPointerException in the switch.
		 */
		public void updateSendState(UploadStatus status){
			switch (status) {
			case Failed:				
				if (timeView.getVisibility()==View.VISIBLE) {
					timeView.setVisibility(View.GONE);
				}
				if (failIcon.getVisibility()==View.GONE) {
					failIcon.setVisibility(View.VISIBLE);
				}				
				if (sendingIcon.getVisibility()==View.VISIBLE) {
					sendingIcon.setVisibility(View.GONE);
				}
				break;

			case Sending:
				if (timeView.getVisibility()==View.VISIBLE) {
					timeView.setVisibility(View.GONE);
				}
				if (failIcon.getVisibility()==View.VISIBLE) {
					failIcon.setVisibility(View.GONE);
				}
				if (sendingIcon.getVisibility()==View.GONE) {
					sendingIcon.setVisibility(View.VISIBLE);
				}
				break;
				
			case Finished:
				if (timeView.getVisibility()==View.GONE) {
					timeView.setVisibility(View.VISIBLE);
				}
				if (failIcon.getVisibility()==View.VISIBLE) {
					failIcon.setVisibility(View.GONE);
				}
				if (sendingIcon.getVisibility()==View.VISIBLE) {
					sendingIcon.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	public View getHeaderView() {
		return headerView;
	}

	public interface CommentActionListener{
		void onAvatarClick(Comment comment);
		void onContentClick(Comment comment);
	}
	

}
