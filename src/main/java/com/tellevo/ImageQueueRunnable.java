/*
 * Drains WorkSetActivity's pendingTasks queue on a background thread while active is true, waiting
 * whenever the queue is empty. Each result whose bitmap arrived is posted to the activity's
 * handler as MSG_WORKS_LOADED to be drawn, and its raw data is dropped either way.
 */
package com.tellevo;

import android.os.Message;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.AvatarService.AvatarResult;

class ImageQueueRunnable implements Runnable {
	final WorkSetActivity activity;
	ImageQueueRunnable(WorkSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (activity.active) {
			TaskResult tmpResult = null;
			synchronized (this.activity.pendingTasks) {
				try {
					if (this.activity.pendingTasks.peek() == null)
						this.activity.pendingTasks.wait();
				} catch (InterruptedException e) {
					continue;
				}
				// The queue is checked again after waking, since a notify with nothing queued
				// sends the loop back to the active check.
				if (this.activity.pendingTasks.peek() == null)
					continue;
				tmpResult = this.activity.pendingTasks.removeFirst();
			}
			
			AvatarResult result = (AvatarResult)tmpResult.info;
			if (result.bitmap != null) {
				Message msg = Message.obtain();
				msg.obj = tmpResult;
				msg.what = WorkSetActivity.MSG_WORKS_LOADED;
				this.activity.handler.sendMessage(msg);
			}
			
			result.data = null;
		}
	}
}
