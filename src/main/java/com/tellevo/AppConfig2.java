package com.tellevo;

/**
 * DEBUG is a compile-time constant, so checks against it are fixed at build time.
 */
public final class AppConfig2 {
	/**
	 * 调试开关
	 */
	public static final boolean DEBUG = true;
}
