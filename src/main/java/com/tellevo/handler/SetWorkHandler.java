package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.WorkSetProxy;

public class SetWorkHandler extends b_2
{
	public static final String GET_SET_WORK_ACTION = "get_set_work";

	@Override
	public void a(g event)
	{
		super.a(event);
		// The literal key must match the key this proxy is stored under.
		WorkSetProxy workSetProxy = (WorkSetProxy) AppManager.getInstance().getObjectByKey("WorkSetProxy");
		workSetProxy.execute((TaskResult) event.b());
	}

}
