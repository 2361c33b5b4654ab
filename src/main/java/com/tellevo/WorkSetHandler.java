/*
 * Handles WorkSetActivity's messages on the handler's thread: MSG_WORKS_LOADED draws a loaded
 * image into its row if that row is on screen, and MSG_REFRESH calls refreshVisibleAvatars.
 */
package com.tellevo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tellevo.model.TaskResult;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;

class WorkSetHandler extends Handler {
	final WorkSetActivity activity;
	WorkSetHandler(WorkSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case WorkSetActivity.MSG_WORKS_LOADED:
			TaskResult tmpResult = (TaskResult)msg.obj;
			AvatarRequest req = (AvatarRequest)tmpResult.extra;
			AvatarResult result = (AvatarResult)tmpResult.info;
			ListView listView = activity.pullList.getRefreshableView();
			int first = listView.getFirstVisiblePosition();
			// The child index is counted from the first visible row; for example, position 12 with
			// first 9 is child 3, and a row off screen gives null, so nothing is drawn.
			View v = listView.getChildAt(req.position - first);
			if (v != null) {
				Bitmap bmp = null;
				ImageView imgView = null;
				// Avatar images are cropped round into user_avatar, Thumbnail images go into
				// work_thumb as they are, and BitImage leaves imgView null, so nothing is set.
				switch (req.type) {
				case Avatar:
					imgView = (ImageView)v.findViewById(R.id.user_avatar);
					bmp = BitmapUtils.toRoundBitmap(result.bitmap);
					break;
					
				case Thumbnail:
					imgView = (ImageView)v.findViewById(R.id.work_thumb);
					bmp = result.bitmap;
					break;
					
				case BitImage:
					//舍弃
					break;
				}
				if (imgView != null)
					imgView.setImageBitmap(bmp);
			}
			break;
			
		case WorkSetActivity.MSG_REFRESH:
			activity.refreshVisibleAvatars();
			break;
		}
	}
}
