package com.tellevo.handler;

/**
 * 应用级的事件名
 */
public class AppEvents {
	/** 进程重建后，已登录时由界面发出 */
	public static final String STARTUP = "app_startup";
}
