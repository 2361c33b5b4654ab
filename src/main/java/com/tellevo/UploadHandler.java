package com.tellevo;

import android.os.Handler;
import android.os.Message;

import com.a.a.a.ak;
import com.tellevo.model.TaskResult;

import java.io.ByteArrayInputStream;
import java.util.UUID;

import static com.tellevo.handler.UploadImageHandler.UPLOAD_IMG_ACTION;
import static com.tellevo.model.TaskResult.NotifyType.Notify;

class UploadHandler extends Handler {
    final IntroduceWebViewActivity activity;
    UploadHandler(IntroduceWebViewActivity activity){
        this.activity=activity;
    }
    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            byte[] data = (byte[]) message.obj;
            ak params = new ak();
            String guid = UUID.randomUUID().toString();
            String fileName = guid + "-image.jpg";
            ByteArrayInputStream bs1 = new ByteArrayInputStream(
                    data);
            params.a("qqfile", bs1,
                    fileName);
            params.b("activity_type", String.valueOf(activity.state));
            params.b("user_id", String.valueOf(AppConfig.LoginState.user.id));
            params.b("activity_id", String.valueOf(activity.activityId));
            final TaskResult taskResult = TaskResult.of(this, Notify);
            taskResult.extra = params;
            activity.sendRequest(UPLOAD_IMG_ACTION, taskResult, "Ent");
        }
    }
}
