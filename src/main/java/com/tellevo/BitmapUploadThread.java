/*
 * Runs activity.sendImageMessage for one bitmap on its own thread, and reads activity.currentType
 * when run() executes, not when the thread is constructed.
 */
package com.tellevo;

import android.graphics.Bitmap;

class BitmapUploadThread extends Thread {
    final StudioApproveActivity activity;
    private final Bitmap bitmap;

    BitmapUploadThread(final StudioApproveActivity studioapproveActivity, Bitmap bitmap) {
        activity = studioapproveActivity;
        this.bitmap = bitmap;
    }

    public void run() {
        activity.sendImageMessage(activity.currentType, bitmap);
    }
}
