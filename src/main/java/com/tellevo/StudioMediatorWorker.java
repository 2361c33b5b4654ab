/*
 * Loops on the mediator's worker thread, taking TaskResults from pendingRequests in arrival order
 * and posting each one that has a decoded bitmap to the handler as MSG_LOAD_AVATAR.
 */
package com.tellevo;

import android.os.Message;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.AvatarService;

class StudioMediatorWorker implements Runnable {
    final StudioMediator mediator;

    StudioMediatorWorker(StudioMediator studiomediator) {
        mediator = studiomediator;
    }

    public void run() {
        do {
            if (!mediator.running)
                return;
            TaskResult taskresult;
            synchronized (mediator.pendingRequests) {
                try {
                    // Waits only when the queue is empty. The second peek covers a wake from
                    // onRemove's notify with nothing queued, which sends control back to the
                    // running check.
                    if (mediator.pendingRequests.peek() == null)
                        mediator.pendingRequests.wait();
                } catch (InterruptedException ex) {
                    continue;
                }
                if (mediator.pendingRequests.peek() == null)
                    continue;
                taskresult = mediator.pendingRequests.removeFirst();
            }
            // Each queued task's info must be an AvatarResult, or this cast throws and ends the
            // thread.
            AvatarService.AvatarResult avatarresult = (AvatarService.AvatarResult) taskresult.info;
            if (avatarresult.bitmap != null) {
                Message message = Message.obtain();
                message.obj = taskresult;
                message.what = StudioMediator.MSG_LOAD_AVATAR;
                mediator.handler.sendMessage(message);
            }
            // data is dropped after every task, whether or not image data was present.
            avatarresult.data = null;
        } while (true);
    }
}
