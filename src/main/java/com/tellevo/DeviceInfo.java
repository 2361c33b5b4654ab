/*
 * Joins Build.VERSION.RELEASE and Build.MODEL into one readable string.
 */
package com.tellevo;

import android.os.Build;

/**
 * 设备信息，随版本检查发给服务器
 */
public class DeviceInfo {

	/** 例如 "Android 4.0.3 (Nexus S)" */
	public static String getSystemInfo() {
		return "Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
	}
}
