package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.FoundProxy;

/**
 * 获取发现内容
 *
 */
public class FoundHandler extends b_2  {
	public static String GET_FOUND_ACTION = "get_found";

	@Override
	public void a(g event) {

		// No action check: every event delivered here triggers one load.
		FoundProxy proxy = (FoundProxy) AppManager.getInstance().getObjectByKey("FoundProxy");
		proxy.loadFound((TaskResult)event.b());
	}

}
