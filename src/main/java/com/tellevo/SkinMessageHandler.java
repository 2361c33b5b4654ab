/*
 * Turns a Handler message carrying upload parameters into a skin-upload notification, so a worker
 * thread can post to it and the notification is sent on this handler's thread.
 */
package com.tellevo;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.tellevo.handler.SkinHandler;
import com.tellevo.model.TaskResult;

class SkinMessageHandler extends Handler {
    SkinMessageHandler(final SkinActivity activity) {
        this.activity = activity;
    }

    final SkinActivity activity;

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // Only what == 1 is handled, and then msg.obj must be a RequestParams; it travels as the request's
        // extra.
        if (msg.what == 1) {
            final RequestParams params = (RequestParams) msg.obj;
            // The payload is this handler, and the Notify action travels with the request so the
            // reply can be matched to it.
            final TaskResult tr = TaskResult.of(this,
                    TaskResult.ResultAction.Notify);
            tr.extra = params;
            // Uses the skin action with the upload sub-action, so SkinHandler treats this as an
            // upload rather than a fetch.
            activity.sendNotification(SkinHandler.GET_SKIN_ACTION, tr,
                    SkinHandler.UPLOAD_SUB_ACTION);
        }
    }
}
