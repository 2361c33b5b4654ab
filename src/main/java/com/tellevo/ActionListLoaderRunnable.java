/*
 * Runs the loader thread of ActionListFragment: it waits on the fragment's loadQueue, takes one
 * image result at a time, posts each one that has a bitmap to the fragment's handler as message 0
 * so its row can be drawn, and stores it in AppConfig.imageCache. The loop ends once onRemove
 * clears running and wakes it.
 */
package com.tellevo;

import android.os.Message;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;

class ActionListLoaderRunnable implements Runnable {
	final ActionListFragment activity;
	ActionListLoaderRunnable(ActionListFragment activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (this.activity.running) {
			TaskResult tmpResult = null;
			synchronized (this.activity.loadQueue) {
				try {
					// The thread waits only when the queue is empty; an interruption goes back to
					// the running check.
					if (this.activity.loadQueue.peek() == null)
						this.activity.loadQueue.wait();
				} catch (InterruptedException e) {
					continue;
				}
				// Checked again after waking. onRemove empties the queue before notifying, so the
				// loop falls through to the running check and ends.
				if (this.activity.loadQueue.peek() == null)
					continue;
				tmpResult = this.activity.loadQueue.removeFirst();
			}

			AvatarRequest req = (AvatarRequest) tmpResult.extra;
			AvatarResult result = (AvatarResult) tmpResult.info;

			if (result.bitmap != null) {
				Message msg = Message.obtain();
				msg.obj = tmpResult;
				msg.what = 0;
				this.activity.handler.sendMessage(msg);
				
				//保存图片缓存
				AppConfig.imageCache.put(req.cacheKey, result.bitmap, result.data);
			}
			// The raw bytes are released whether or not a bitmap arrived.
			result.data = null;
		}
	}
}
