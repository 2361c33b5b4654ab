/*
 * Carries one bitmap to the activity's uploadImage, so the upload runs on whichever thread
 * executes this runnable.
 */
package com.tellevo;

import android.graphics.Bitmap;

class SaveBitmapRunnable implements Runnable {
    private final Bitmap bitmap;
    final IntroduceWebViewActivity activity;
    SaveBitmapRunnable(IntroduceWebViewActivity activity,Bitmap bitmap){
        this.activity=activity;
        this.bitmap=bitmap;
    }
    @Override
    public void run() {
        activity.uploadImage(bitmap);
    }
}
