/*
 * Handles UniversityActivity messages on the UI thread. For message 0, the TaskResult carries the
 * AvatarRequest in extra and the AvatarResult in info, and the bitmap goes into that row's image
 * only if the row is on screen. Message 1 asks the activity to load the avatars still missing.
 */
package com.tellevo;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;

class ImageHandler extends Handler {
	final UniversityActivity activity;
	
	ImageHandler(UniversityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			TaskResult tr = (TaskResult) msg.obj;
			AvatarRequest request = (AvatarRequest) tr.extra;
			AvatarResult result = (AvatarResult) tr.info;
			ListView listView = activity.listView.getRefreshableView();
			int start = listView.getFirstVisiblePosition();
			// The pull header counts as a list row before the schools.
			View view = listView.getChildAt(request.position + listView.getHeaderViewsCount() - start);
			
			if (view != null) {
				int type = request.type.ordinal();
				ImageView img = (ImageView) view.findViewById(R.id.img);
				if (img != null)
					img.setImageBitmap(result.bitmap);
			}
			break;
		case 1:
			activity.loadMissingAvatars();
			break;
		}
	}
}
