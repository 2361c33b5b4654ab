/*
 * Turns image bytes posted as message 1 into a multipart upload request and hands it to the
 * activity as an UPLOAD_IMG_ACTION notification; other message codes are ignored.
 */
package com.tellevo;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;

import java.io.ByteArrayInputStream;
import java.util.UUID;

import static com.tellevo.handler.UploadImageHandler.UPLOAD_IMG_ACTION;
import static com.tellevo.model.TaskResult.ResultAction.Notify;

class UploadHandler extends Handler {
    final IntroduceWebViewActivity activity;
    UploadHandler(IntroduceWebViewActivity activity){
        this.activity=activity;
    }
    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            byte[] data = (byte[]) message.obj;
            RequestParams params = new RequestParams();
            // A random UUID gives each upload its own file name, such as "<uuid>-image.jpg".
            String guid = UUID.randomUUID().toString();
            String fileName = guid + "-image.jpg";
            ByteArrayInputStream bs1 = new ByteArrayInputStream(
                    data);
            params.put("qqfile", bs1,
                    fileName);
            // activity.state is the photo state that IntroWebViewClient took from an action.photo
            // link.
            params.add("activity_type", String.valueOf(activity.state));
            params.add("user_id", String.valueOf(AppConfig.loginState.user.id));
            params.add("activity_id", String.valueOf(activity.activityId));
            // The TaskResult's payload is this handler and its extra holds the parameters; "Ent"
            // is the notification type.
            final TaskResult taskResult = TaskResult.of(this, Notify);
            taskResult.extra = params;
            activity.sendNotification(UPLOAD_IMG_ACTION, taskResult, "Ent");
        }
    }
}
