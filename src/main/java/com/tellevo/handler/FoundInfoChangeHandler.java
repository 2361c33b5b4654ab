package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.FoundInfoProxy;

/**
 * 处理发现信息变更
 *
 */
public class FoundInfoChangeHandler extends b_2  {
	public static String FOUND_INFO_CHANGE_ACTION = "found_info_change";
	
	@Override
	public void a(g event) {
		FoundInfoProxy proxy = (FoundInfoProxy) AppManager.getInstance().getObjectByKey(FoundInfoProxy.proxyName);
		// All events go to one call; the action string is not inspected.
		proxy.loadWithParams((TaskResult)event.b());
	}

}
