/*
 * Consumer loop that drains the activity's eventQueue while running is true, waiting on the
 * queue's monitor when it is empty. Each result with a decoded bitmap goes to uiHandler as message
 * 0, and the raw data is dropped afterwards.
 */
package com.tellevo;

import android.os.Message;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.AvatarService.AvatarResult;

 class ImageQueueWorker implements Runnable {
	final UniversityActivity activity;

	ImageQueueWorker(UniversityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (activity.running) {
			TaskResult result;
			synchronized (activity.eventQueue) {
				try {
					if (activity.eventQueue.peek() == null) {
						activity.eventQueue.wait();
					}
				} catch (InterruptedException e) {
					continue;
				}

				// Checked again because wait can return after an interrupt or a wakeup with the
				// queue still empty.
				if (activity.eventQueue.peek() == null) {
					continue;
				}

				result = activity.eventQueue.removeFirst();
			}

			AvatarResult avatarResult = (AvatarResult) result.info;
			if (avatarResult.bitmap != null) {
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 0;
				activity.uiHandler.sendMessage(msg);
			}
			
			avatarResult.data = null;
		}
	}
}
