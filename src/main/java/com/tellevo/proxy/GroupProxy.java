package com.tellevo.proxy;

import org.puremvc.java.patterns.proxy.Proxy;

/**
 * 用户分组。代码里看不到它向服务器要什么，所以 refreshGroup 什么也不请求，也不发 GROUP_EVENT。
 */
public class GroupProxy extends Proxy {
	public static final String proxyName = "GroupProxy";
	public static final String GROUP_EVENT = "group_refreshed";

	public GroupProxy() {
		super(proxyName);
	}

	public static void refreshGroup() {
	}
}
