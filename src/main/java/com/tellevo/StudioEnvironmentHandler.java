/*
 * Turns image bytes posted with what=1 into an upload request. The bytes become a "qqfile"
 * multipart stream, sent in a Notify TaskResult tagged "Env". Other codes are ignored.
 */
package com.tellevo;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.tellevo.handler.UploadImageHandler;
import com.tellevo.model.TaskResult;

import java.io.ByteArrayInputStream;
import java.util.UUID;

class StudioEnvironmentHandler extends Handler {
    final StudioEnvironmentActivity activity;

    StudioEnvironmentHandler(final StudioEnvironmentActivity studioenvironmentactivity) {
        activity = studioenvironmentactivity;
    }

    public void handleMessage(Message message) {
        if (message.what == 1) {
            byte imageBytes[] = (byte[]) message.obj;
            RequestParams params = new RequestParams();
            UUID uuid = UUID.randomUUID();
            // A random UUID gives each upload its own file name, for example "<uuid>-image.jpg",
            // so repeated uploads never share a name.
            params.put("qqfile", new ByteArrayInputStream(imageBytes), uuid.toString() + "-image.jpg");
            TaskResult taskresult = TaskResult.of(this, TaskResult.ResultAction.Notify);
            taskresult.extra = params;
            activity.sendNotification(UploadImageHandler.UPLOAD_IMG_ACTION, taskresult, "Env");
        }
    }
}
