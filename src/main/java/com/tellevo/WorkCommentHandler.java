/*
 * Calls WorkCommentActivity.loadVisibleAvatars when a message with what 1000 arrives; all other
 * message codes are ignored.
 */
package com.tellevo;

import android.os.Handler;
import android.os.Message;

class WorkCommentHandler extends Handler {
    final WorkCommentActivity mActivity;

    WorkCommentHandler(WorkCommentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1000:
                mActivity.loadVisibleAvatars();
                break;
        }
    }
}
