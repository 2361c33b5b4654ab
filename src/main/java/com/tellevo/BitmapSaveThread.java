/*
 * Runs uploadSkinImage for one bitmap on a separate thread once start() is called; calling run()
 * directly would block the caller instead.
 */
package com.tellevo;

import android.graphics.Bitmap;

class BitmapSaveThread extends Thread {

	private final Bitmap bitmap;

	BitmapSaveThread(final SkinActivity activity, final Bitmap bmp) {
		this.activity = activity;
		bitmap = bmp;
	}

	final SkinActivity activity;

	@Override
	public void run() {
		activity.uploadSkinImage(bitmap);
	}
}
