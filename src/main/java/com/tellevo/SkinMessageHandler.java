package com.tellevo;

import android.os.Handler;
import android.os.Message;

import com.a.a.a.ak;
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
        // Only what == 1 is handled, and then msg.obj must be an ak; it travels as the request's
        // extra.
        if (msg.what == 1) {
            final ak bitmap = (ak) msg.obj;
            final TaskResult tr = TaskResult.of(this,
                    TaskResult.ResultAction.Notify);
            tr.extra = bitmap;
            activity.sendRequest(SkinHandler.GET_SKIN_ACTION, tr,
                    SkinHandler.UPLOAD_SUB_ACTION);
        }
    }
}
