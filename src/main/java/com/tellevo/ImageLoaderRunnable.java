/*
 * Background loop that shares taskQueue and running with the fragment. It sleeps on the queue's
 * monitor, takes one task per wake-up and works on it outside the lock. It ends once onRemove
 * clears running and notifies.
 */
package com.tellevo;

import android.os.Message;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;

// Takes finished image tasks from the queue, caches them and hands them to the UI thread.
class ImageLoaderRunnable implements Runnable {
    final FoundListFragment fragment;
    ImageLoaderRunnable(FoundListFragment fragment){
        this.fragment=fragment;
    }
    @Override
    public void run() {
        while (fragment.running) {
            TaskResult task = null;
            synchronized (fragment.taskQueue) {
                try {
                    // Waits only when the queue is empty; after any wake-up the queue is checked
                    // again, because onRemove clears it before notifying.
                    if (fragment.taskQueue.peek() == null) fragment.taskQueue.wait();
                } catch (InterruptedException e) {
                    // An interrupt just returns to the running check.
                    continue;
                }
                if (fragment.taskQueue.peek() == null) continue;
                task = fragment.taskQueue.removeFirst();
            }
            // Tasks here always carry an AvatarRequest and an AvatarResult, as queued by the
            // fragment's image-result branch.
            final AvatarRequest avatarRequest = (AvatarRequest) task.extra;
            final AvatarResult avatarResult=(AvatarResult)task.info;
            if(avatarResult.bitmap!=null){
                Message message = Message.obtain();
                message.obj = task;
                message.what = FoundListFragment.MSG_IMAGE_LOADED;
                fragment.uiHandler.sendMessage(message);
                AppConfig.imageCache.put(avatarRequest.cacheKey, avatarResult.bitmap, avatarResult.data);
            }
            avatarResult.data=null;
        }
    }
}
