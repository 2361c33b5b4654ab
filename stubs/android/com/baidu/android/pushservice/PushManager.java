// Stand-in for the Baidu push service (a device-side push service that no registry serves):
// push is not rebuilt; starting it does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void enableLbs(Context context) {
	}
}
