// Stand-in for the umeng social kit's listeners (no registry serves the kit).
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

	/**
	 * The umeng kit's UMAuthListener also declares onStart, onError and onCancel.
	 */
	public interface UMAuthListener {
		/** value holds the platform's "uid" */
		void onComplete(Bundle value, SHARE_MEDIA platform);
	}
}
