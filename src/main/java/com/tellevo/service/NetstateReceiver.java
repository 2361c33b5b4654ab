/*
 * Classifies the active network and logs the result each time a connectivity broadcast arrives;
 * getNetState can also be called directly by other code.
 */
package com.tellevo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellevo.parser.Logger;

/**
 * 网络状态变化
 */
public class NetstateReceiver extends BroadcastReceiver {
	public static final int NONE = 0;
	public static final int MOBILE = 1;
	public static final int WIFI = 4;

	/** 0 无网络，4 wifi，1 其他 */
	public static int getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network and having one that is not yet connected both count as NONE.
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Any connected type other than wifi, such as ethernet, is reported as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.getInstance().log("net state = " + getNetState(context));
	}
}
