/*
 * Forwards messages to UserNewsListActivity on the looper of the thread that created this handler:
 * what 0 shows a loaded image in its list row, and what 1 asks for the avatars of the rows on
 * screen.
 */
package com.tellevo;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.AvatarService.AvatarRequest;
import com.tellevo.proxy.AvatarService.AvatarResult;

class UserNewsHandler extends Handler {
    final UserNewsListActivity mListActivity;

    UserNewsHandler(UserNewsListActivity activity) {
        mListActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 0: a loaded image to show, 1: load the visible avatars
        switch (msg.what) {
            // The bitmap is set as received, without the BitmapUtils.toRoundBitmap step the
            // IMAGE_LOADED branch uses.
            case 0:
                TaskResult result = (TaskResult) msg.obj;
                AvatarRequest req = (AvatarRequest) result.extra;
                AvatarResult data = (AvatarResult) result.info;

                final ListView listView = mListActivity.getListView().getRefreshableView();
                // Only visible rows have child views, so the child index is the adapter position
                // minus the first visible position; for example, position 12 with position 10
                // first on screen gives child 2.
                int firstPos = listView.getFirstVisiblePosition();

                View child = listView.getChildAt(req.position - firstPos);
                // A row that has scrolled out of view gives a null child, and the image is
                // dropped.
                if (child != null) {
                    ImageView imageView = null;
                    switch (req.type) {
                        case Thumbnail:
                            imageView = (ImageView) child
                                    .findViewById(R.id.work_thumb);
                            break;

                        case Avatar:
                            imageView = (ImageView) child
                                    .findViewById(R.id.user_avatar);
                            break;
                    }

                    // imageView stays null for any other request type, so nothing is set.
                    if (imageView != null) {
                        imageView.setImageBitmap(data.bitmap);
                    }
                }
                break;

            case 1:
                mListActivity.loadVisibleAvatars();
                break;
        }
    }
}
