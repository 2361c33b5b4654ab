/*
 * Binds Work items to feed rows showing the thumbnail, description, author details, elapsed time,
 * location, distance and the approve, collect and comment counts. Listeners are created once per
 * inflated row and read the Work from view tags that every bind resets. Each click therefore
 * reaches the shared WorkActionListener with the row's current Work. Images come from the shared
 * cache, first memory, then disk, then a fallback. resizeThumb sets the thumbnail to the screen
 * width minus a margin and keeps its aspect ratio.
 */
package com.tellevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevo.AppConfig;
import com.tellevo.R;
import com.tellevo.model.Work;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.parser.DensityUtil;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.StringUtil;

import java.util.Date;
import java.util.List;

public class WorkListAdapter extends  ArrayAdapter<Work> {
	
	/**
	 * When true, rows show the delete control in place of the collect box.
	 */
	private boolean showDelete = false;

	private Context context;
	

	/**
	 * Package-visible so the click listener classes can call it.
	 */
	WorkActionListener listener;
	
	public interface WorkActionListener {
		void onThumbClick(Work work);
		void onUserInfoClick(Work work);
		void onShareClick(Work work);
		void onCommentClick(Work work);
		void onApproveChanged(Work work, boolean checked);
		void onCollectChanged(Work work, boolean checked);
		void onDeleteClick(Work work);
	}

	/**
	 * textViewResourceId goes only to the ArrayAdapter base; getView inflates its own row layout.
	 */
	public WorkListAdapter(Context context, int textViewResourceId,
			List<Work> works, WorkActionListener listener,  boolean zuopin,boolean isShow) {
		super(context, textViewResourceId, works);
		this.context = context;
		this.listener = listener;
		this.showDelete = isShow;
		
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkViewHolder holder = null;

		// The adapter's context must be an Activity, because its layout inflater is used; any
		// other context fails this cast.
		Activity activity = (Activity) getContext();
		if (convertView == null) {
			holder = new WorkViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_work, parent, false);
			holder.userInfoLayout = convertView.findViewById(R.id.user_info_rl);
			holder.thumb = (ImageView) convertView.findViewById(R.id.work_thumb);
			holder.descText = (TextView) convertView.findViewById(R.id.work_desc);
			holder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.uploadTimeText = (TextView) convertView.findViewById(R.id.upload_time);
			holder.sexIcon = (ImageView) convertView.findViewById(R.id.sex_type);
			holder.userTypeText = (TextView) convertView.findViewById(R.id.user_type);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
			holder.locationText = (TextView) convertView.findViewById(R.id.user_location);
			holder.distanceText = (TextView) convertView
					.findViewById(R.id.user_distance);
			holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_ll);
			holder.approveCountText = (TextView) convertView.findViewById(R.id.approve);
			holder.collectCountText = (TextView) convertView.findViewById(R.id.collect);
			holder.commentCountText = (TextView) convertView.findViewById(R.id.comment);
			// event
			holder.shareButton = (Button) convertView.findViewById(R.id.share_btn);
			holder.commentButton = (LinearLayout) convertView.findViewById(R.id.comment_btn);
			holder.approveBox = (CheckBox) convertView.findViewById(R.id.approve_btn);
			holder.collectBox = (CheckBox) convertView.findViewById(R.id.collect_btn);
	
			holder.thumb.setOnClickListener(new WorkThumbClickListener(this));
			holder.userInfoLayout.setOnClickListener(new WorkUserInfoClickListener(this));
			holder.shareButton.setOnClickListener(new WorkShareClickListener(this));
			holder.commentButton.setOnClickListener(new WorkCommentClickListener(this));
			holder.commentCountText.setOnClickListener(new WorkCommentTextClickListener(this));
			holder.approveBox.setOnClickListener(new ApproveClickListener(this));
			holder.collectBox.setOnClickListener(new CollectClickListener(this));
			holder.deleteLayout.setOnClickListener(new DeleteClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (WorkViewHolder) convertView.getTag();
		}

		Work work = getItem(position);
		
		holder.descText.setText(work.desc);
		holder.nameText.setText(work.nickName);
		
		// Seconds since the Work was fetched, floored at 0 for a clock set back, then added to
		// secondsAgo. Example: fetched 90 s ago with secondsAgo 300 gives 390.
		int second = (int) ((new Date(System.currentTimeMillis()).getTime()-work.fetchTime.getTime())/1000);
		if (second<0) {
			second = 0;
		} 
		holder.uploadTimeText.setText(FileCache.format(second+work.secondsAgo));
	
		// Any sex other than "M" gets the female icon.
		if (work.sex.equals("M")) {
			holder.sexIcon.setImageResource(R.drawable.icon_male);
		} else {
			holder.sexIcon.setImageResource(R.drawable.icon_female);	
		}
		holder.userTypeText.setText(FileCache.getTypeName(work.userType));
		// Both branches set visibility because rows are recycled.
		if (work.desc.equals("")) {
			holder.descText.setVisibility(View.GONE);
		} else {
			holder.descText.setVisibility(View.VISIBLE);
		}
	
		
		holder.locationText.setText(work.location);
		if (work.showDistance) {
			holder.distanceText.setVisibility(View.VISIBLE);
			holder.distanceText.setText(StringUtil.formatDistance(work.distance));
		} else {
			holder.distanceText.setVisibility(View.GONE);
		}
		
		// Exactly one of the collect box and the delete layout is visible.
		if (showDelete) {
			holder.collectBox.setVisibility(View.GONE);
			holder.deleteLayout.setVisibility(View.VISIBLE);
		} else {
			holder.collectBox.setVisibility(View.VISIBLE);
			holder.deleteLayout.setVisibility(View.GONE);
		}
		// Each count is shown followed by a fixed label.
		holder.approveCountText.setText(work.approveCount+ " 人赞"); 
		holder.collectCountText.setText(work.collectCount+ " 人收藏");
		holder.commentCountText.setText(work.commentCount+ " 评论");

		// Setting the checked state here does not fire the OnClickListeners, which react only to
		// clicks.
		holder.collectBox.setChecked(work.collected);
		holder.approveBox.setChecked(work.approved);
		
		// Only the first image path is used for the thumbnail.
		String url = StringUtil.toCacheKey(work.imagePaths[0]);
		Bitmap bitmap = AppConfig.imageCache.memoryCache.get(url);
		if (bitmap != null) {
			holder.thumb.setImageBitmap(bitmap);
			resizeThumb(holder, work, 0, 0);
		} else {
			// Clears the recycled image before the disk or fallback lookup.
			holder.thumb.setImageBitmap(null);
			Uri uri = AppConfig.imageCache.diskCache.getUri(url);
			if (uri != null) {
				holder.thumb.setImageURI(uri);
				resizeThumb(holder, work, 0, 0);	
			} else {
				// fall back to the "t2" variant and size the thumbnail from its dimensions
				String u = url.replace("t1", "t2");
				// If this lookup also misses, b is null, the thumbnail is cleared, and its layout
				// size stays as the recycled row left it.
				Bitmap b = AppConfig.imageCache.get(u);
				if (b != null) {
					resizeThumb(holder, work, b.getWidth(), b.getHeight());
				} 
				holder.thumb.setImageBitmap(b);
			}
		}
	
		// The avatar uses the same order as the thumbnail: memory, then a file decoded from disk,
		// then the default drawable, which is replaced by the man or woman drawable for "M" or
		// "F".
		String avatarFile = StringUtil.toCacheKey(work.avatarPath);
		Bitmap bmp = AppConfig.imageCache.memoryCache.get(avatarFile);
		Bitmap bm;
		if (bmp != null) {
			bm = BitmapUtils.toRoundBitmap(bmp);
		} else {
			holder.avatar.setImageBitmap(null);
			Uri uri = AppConfig.imageCache.diskCache.getUri(avatarFile);
			if(uri!=null) {
				Bitmap  bitma = android.graphics.BitmapFactory.decodeFile(uri.getEncodedPath());	
				bm = BitmapUtils.toRoundBitmap(bitma);
			} else 	{
				bm = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar_100));
				
				if(work.sex.equals("M")){
					bm = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.man));
				} else if(work.sex.equals("F")) {
					bm = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.woman));
				}
			}
		}
		holder.avatar.setImageBitmap(bm);
		// Every interactive view gets this bind's Work, so listeners attached at inflation act on
		// the right item.
		holder.thumb.setTag(work);
		holder.userInfoLayout.setTag(work);
		holder.approveBox.setTag(work);
		holder.shareButton.setTag(work);
		holder.commentButton.setTag(work);
		holder.collectBox.setTag(work);
		holder.commentCountText.setTag(work);
		holder.deleteLayout.setTag(work);
		return convertView;
	}
	
	/**
	 * If width and height are both 0, the height comes from work.ratio; otherwise it comes from
	 * the given bitmap size. Example: a 1080 px screen and a 16 dp margin of 48 px give a width of
	 * 1032. Ratio 1.5 then gives height 688, and a 400 x 300 bitmap gives 1032 / 400 * 300 = 774.
	 * The int cast truncates.
	 */
	private void resizeThumb(WorkViewHolder holder, Work work, int width, int height) {
		ViewGroup.LayoutParams param = holder.thumb.getLayoutParams();
		param.width = AppConfig.screenWidth - DensityUtil.dpToPx(16.0F);
		if (width == 0 && height == 0) {
			param.height = (int) (param.width / work.ratio);
		} else {
			param.height = (int) (param.width / (float)width * height);
		}
		holder.thumb.setLayoutParams(param);
	}

	/**
	 * Child views found once per inflated row and reused when the row is recycled.
	 */
	public final class WorkViewHolder {
		public View userInfoLayout;
		public ImageView thumb;
		public TextView descText;
		public ImageView avatar;
		public TextView nameText;
		public TextView uploadTimeText;
		public ImageView sexIcon;
		public TextView userTypeText;
		public TextView locationText;
		public TextView distanceText;
		public TextView approveCountText;
		public TextView collectCountText;
		public TextView commentCountText;
		public Button shareButton;
		public LinearLayout commentButton;
		public LinearLayout deleteLayout;
		public CheckBox approveBox;
		public CheckBox collectBox;
	
	}
}
