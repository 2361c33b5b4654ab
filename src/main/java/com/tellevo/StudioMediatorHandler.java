/*
 * Runs on the main thread and applies mediator messages. MSG_LOAD_AVATAR draws a fetched avatar
 * into its row if that row is still on screen, and MSG_REFRESH_LIST asks the mediator to request
 * avatars for the visible rows.
 */
package com.tellevo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tellevo.model.TaskResult;
import com.tellevo.parser.BitmapUtils;
import com.tellevo.proxy.AvatarService;

class StudioMediatorHandler extends Handler {
    final StudioMediator mediator;

    StudioMediatorHandler(StudioMediator studiomediator) {
        mediator = studiomediator;
    }

    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case StudioMediator.MSG_LOAD_AVATAR: {
                TaskResult result = (TaskResult) message.obj;
                AvatarService.AvatarRequest request = (AvatarService.AvatarRequest) result.extra;
                AvatarService.AvatarResult avatarresult = (AvatarService.AvatarResult) result.info;
                ListView listview = mediator.listView.getRefreshableView();
                int i = listview.getFirstVisiblePosition();
                // The child index is the list position minus the first visible position; for
                // example, position 12 with first visible 9 is child 3. A row that has scrolled
                // away gives a null view, and its avatar is dropped.
                View view = listview.getChildAt(request.position - i);
                if (view != null) {
                    ImageView imageview = null;
                    Bitmap bitmap = null;
                    // Only the Avatar type sets an image, drawn through toRoundBitmap into
                    // user_avatar; any other type leaves imageview null, so nothing is drawn.
                    switch (request.type) {
                        default:
                            break;

                        case Avatar:
                            imageview = (ImageView) view.findViewById(R.id.user_avatar);
                            bitmap = BitmapUtils.toRoundBitmap(avatarresult.bitmap);
                            break;
                    }
                    if (imageview != null)
                        imageview.setImageBitmap(bitmap);
                }
                break;
            }
            case StudioMediator.MSG_REFRESH_LIST:
                mediator.refreshVisibleAvatars();
                break;
        }
    }
}
