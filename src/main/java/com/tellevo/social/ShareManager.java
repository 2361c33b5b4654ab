/*
 * Holds a title and an image address set by setContent and hands them to the system chooser as a
 * plain-text send, whose text is the title, a space and the address.
 */
package com.tellevo.social;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：代替第三方分享组件（umeng social），把标题和图片地址交给系统的分享选择
 */
public class ShareManager {

	private String title;
	private String imageUrl;

	public void setContent(String title, String imageUrl) {
		this.title = title;
		this.imageUrl = imageUrl;
	}

	public void share(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + imageUrl);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
