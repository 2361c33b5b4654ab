/*
 * Wraps one bitmap so that activity.processBitmap runs on whatever thread or executor runs this
 * Runnable.
 */
package com.tellevo;

import android.graphics.Bitmap;

class StudioEnvironmentBitmapTask implements Runnable {
    final StudioEnvironmentActivity activity;
    private final Bitmap bitmap;

    StudioEnvironmentBitmapTask(final StudioEnvironmentActivity studioenvironmentactivity, Bitmap bitmap) {
        activity = studioenvironmentactivity;
        this.bitmap = bitmap;
    }

    public void run() {
        activity.processBitmap(bitmap);
    }
}
