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
		String urlStr = StringUtil.toAvatarUrl(AppConfig.LoginState.current.avatarUrl);
		Bitmap bmp = AppConfig.ImageCache.loadBitmap(urlStr);
		AvatarUtils.saveAvatar(bmp);
	}
}
