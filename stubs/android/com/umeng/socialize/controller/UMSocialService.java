// Stand-in for the umeng social kit's sign-in (no registry serves the kit): no platform app or
// web page is opened; the sign-in completes at once with one local identity per platform,
// uid "<platform>-local" (e.g. "qq-local", "weixin-local"), and no picture.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

public class UMSocialService {

	UMSocialService() {
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		Bundle value = new Bundle();
		value.putString("uid", platform.name().toLowerCase() + "-local");
		// The umeng kit also calls the listener's onStart first; this stub never does.
		listener.onComplete(value, platform);
	}
}
