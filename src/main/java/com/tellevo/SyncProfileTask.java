/*
 * Copies the logged-in user's avatar to local storage. It makes sure the avatar directory exists,
 * then loads the full URL through the shared image cache and saves the bitmap.
 */
package com.tellevo;

import android.graphics.Bitmap;

import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.StringUtil;

class SyncProfileTask implements Runnable {
	final UserEditInfoActivity activity;
	
	SyncProfileTask(UserEditInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {//同步头像
		AvatarUtils.ensureAvatarDir();
		String urlStr = StringUtil.toFullUrl(AppConfig.loginState.user.avatarPath);
		Bitmap bmp = AppConfig.imageCache.loadBitmap(urlStr);
		AvatarUtils.saveAvatar(bmp);
	}
}
