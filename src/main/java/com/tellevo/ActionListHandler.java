package com.tellevo;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;

/**
 * Message 0 draws a loaded image into its row's event_img, and message 1 calls loadAvatars.
 */
class ActionListHandler extends Handler {
	final ActionListFragment activity;
	ActionListHandler(ActionListFragment activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// 显示头像
			TaskResult result = (TaskResult) msg.obj;
			AvatarRequest req = (AvatarRequest) result.extra;
			AvatarResult ret = (AvatarResult) result.info;

			ListView listView = this.activity.getListView().getRefreshableView();
			int first = listView.getFirstVisiblePosition();
			// The child index is relative to the first visible row and counts the pull header; for
			// example, position 7 with one header and first 5 is child 3. A row off screen gives null
			// and is skipped.
			View v = listView.getChildAt(req.position + listView.getHeaderViewsCount() - first);
			//存在的话则设置头像
			if (null != v) {
				ImageView imageView=(ImageView) v.findViewById(R.id.event_img);
				if(null != imageView){
					imageView.setImageBitmap(ret.bitmap);
				}
			}

			break;
		case 1:
			this.activity.loadAvatars();
			break;
		}
	}
}
