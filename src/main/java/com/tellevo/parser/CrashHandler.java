package com.tellevo.parser;

import com.umeng.analytics.MobclickAgent;

import android.content.Context;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类接管程序
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";
	// CrashHandler实例
	private static CrashHandler instance = new CrashHandler();
	private Context context;
	// 系统原来的处理器：上报之后交给它结束进程
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * 获取CrashHandler实例 ,单例模式
	 * 
	 * @return the singleton instance
	 */
	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 初始化,注册Context对象, 设置该CrashHandler为程序的默认处理器
	 */
	public void init(Context context) {
		// Replaces the default handler for every thread, and keeps the context for reporting and
		// the earlier handler for what follows the report.
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Reports the error, then hands it to the earlier default handler, which ends the process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 收集错误并上报
		MobclickAgent.reportError(context, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public void release() {
	}
}
