/*
 * Puts a rounded copy of the activity's avatarBitmap into its avatarView; it touches a view, so it
 * must run on the UI thread.
 */
package com.tellevo;

import com.tellevo.parser.BitmapUtils;

class AvatarUpdater implements Runnable {
	AvatarUpdater(final RegStep4Activity regStep4Activity) {
		this.activity = regStep4Activity;
	}

	final RegStep4Activity activity;

	@Override
	public void run() {
		activity.avatarView.setImageBitmap(BitmapUtils.toRoundBitmap(activity.avatarBitmap));
	}
}
