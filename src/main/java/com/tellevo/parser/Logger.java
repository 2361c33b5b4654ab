/*
 * A lazily created singleton that sends every level to android.util.Log under one fixed tag. It
 * keeps no state besides the instance itself.
 */
package com.tellevo.parser;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {
	private static final String TAG = "TelleVo";
	private static Logger instance;

	public static Logger getInstance() {
		if (instance == null) instance = new Logger();
		return instance;
	}

	public void log(String msg) {
		Log.v(TAG, msg);
	}

	public void debug(String msg) {
		Log.d(TAG, msg);
	}

	public void info(String msg) {
		Log.i(TAG, msg);
	}

	public void error(String msg) {
		Log.e(TAG, msg);
	}
}
