package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppConfig;

/**
 * 取消网路
 *
 */
public class CancelNetHandler extends b_2  {
	public static String CANCEL_NET_ACTION = "cancel_net";
	
	@Override
	public void a(g event) {
		// A null request means there is nothing to cancel.
		if (AppConfig.netRequest != null) {
			AppConfig.netRequest.cancel();
		}
	}

}
