// Stand-in for the umeng social kit's platform list (a device-side sign-in service that no
// registry serves): only the platforms the app signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN
}
