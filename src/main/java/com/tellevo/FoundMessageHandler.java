/*
 * Runs on the fragment's UI-thread Handler and handles two message kinds: drawing a finished image
 * into its list row, or asking the fragment to queue loads for the visible rows. Rows are located
 * from the adapter index stored in the request.
 */
package com.tellevo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;

import static com.tellevo.parser.BitmapUtils.toRoundBitmap;

class FoundMessageHandler extends Handler {
    final FoundListFragment fragment;

    FoundMessageHandler(FoundListFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case FoundListFragment.MSG_IMAGE_LOADED: // an image has been loaded
                TaskResult task = (TaskResult) msg.obj;
                final AvatarRequest avatarRequest = (AvatarRequest) task.extra;
                final AvatarResult avatarResult = (AvatarResult) task.info;
                ListView actualListView = fragment.getRefreshList().getRefreshableView();
                int start = actualListView.getFirstVisiblePosition();
                // Turns the adapter index into a child index by adding the header rows and
                // subtracting the first visible position. Example: position 3 with 2 headers and
                // first visible 4 gives child 1. getChildAt returns null when the row is off
                // screen.
                View child = actualListView.getChildAt(avatarRequest.position+actualListView.getHeaderViewsCount()-start);
                if (child != null) {
                    ImageView imageView = null;
                    Bitmap bitmap = null;
                    // Avatars are drawn rounded and thumbnails as they are; any other type, such
                    // as banner images, leaves imageView null, so nothing is drawn here.
                    switch (avatarRequest.type){
                        case Avatar:
                            imageView = (ImageView) child.findViewById(R.id.user_avatar);
                            bitmap= toRoundBitmap(avatarResult.bitmap);
                            break;
                        case Thumbnail:
                            imageView = (ImageView) child.findViewById(R.id.work_thumb);
                            bitmap= avatarResult.bitmap;
                            break;
                    }
                    if (imageView != null) imageView.setImageBitmap(bitmap);
                } else {
                    // Rows that are off screen are skipped.
                    return;
                }
                break;
            case FoundListFragment.MSG_LOAD_VISIBLE: // load the images of the visible rows
                fragment.loadVisibleImages();
                break;
        }
    }

}
