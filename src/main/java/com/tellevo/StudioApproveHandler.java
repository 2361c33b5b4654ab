/*
 * Applies results posted to the main thread for the approval screen. Messages 1 to 4 store a
 * Bitmap in activity.bitmapsByKey under one of the four imageKeys and show it in the matching
 * view. Message 5 sends an upload notification and message 6 reports an upload error.
 */
package com.tellevo;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.tellevo.handler.UploadImageHandler;
import com.tellevo.model.TaskResult;

class StudioApproveHandler extends Handler {
    final StudioApproveActivity activity;

    StudioApproveHandler(final StudioApproveActivity studioapproveActivity) {
        activity = studioapproveActivity;
    }

    @SuppressLint({"HandlerLeak"})
    public void handleMessage(Message message) {
        // Codes map to slots as follows: 4 to imageKeys[0] and businessView, 2 to [1] and
        // idcard1View, 3 to [2] and idcard2View, and 1 to [3] and aptitudeView. Any other code is
        // ignored.
        switch (message.what) {
            case 1: // '\001'
                activity.bitmapsByKey.put(activity.imageKeys[3], (Bitmap) message.obj);
                activity.aptitudeView.setImageBitmap(activity.bitmapsByKey.get(activity.imageKeys[3]));
                break;

            case 2: // '\002'
                Bitmap bitmap = (Bitmap) message.obj;
                activity.bitmapsByKey.put(activity.imageKeys[1], bitmap);
                activity.idcard1View.setImageBitmap(activity.bitmapsByKey.get(activity.imageKeys[1]));
                // The second ID card view becomes visible only once the first slot holds an image.
                // For example, a what=2 message both fills idcard1View and reveals idcard2View.
                activity.idcard2View.setVisibility(View.VISIBLE);
                break;

            case 3: // '\003'
                Bitmap bitmap1 = (Bitmap) message.obj;
                activity.bitmapsByKey.put(activity.imageKeys[2], bitmap1);
                activity.idcard2View.setImageBitmap(bitmap1);
                break;

            case 4: // '\004'
                Bitmap bitmap2 = (Bitmap) message.obj;
                activity.bitmapsByKey.put(activity.imageKeys[0], bitmap2);
                activity.businessView.setImageBitmap(bitmap2);
                break;

            case 5: // '\005'
                TaskResult taskresult = TaskResult.of(this, TaskResult.ResultAction.Notify);
                taskresult.extra = (RequestParams) message.obj;
                // message.obj must be a RequestParams; it is carried in taskresult.extra under the
                // "approv" tag.
                activity.sendNotification(UploadImageHandler.UPLOAD_IMG_ACTION, taskresult, "approv");
                break;

            case 6: // '\006'
                int i = ((Integer) message.obj).intValue();
                activity.showUploadError(i);
                break;
        }
    }
}
