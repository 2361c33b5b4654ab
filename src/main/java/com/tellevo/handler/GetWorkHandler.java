package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UserStateProxy;

/**
 * Casts the event payload to TaskResult and hands it to the UserStateProxy registered under its
 * proxyName.
 */
public class GetWorkHandler extends b_2 {
	public static String actionName = "get_work";
	
	@Override
	public void a(g event) {
		((UserStateProxy)(AppManager.getInstance().getObjectByKey(UserStateProxy.proxyName))).execute((TaskResult)event.b());
	}

}
