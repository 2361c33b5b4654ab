package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.WorkInfoProxy;

/**
 * 处理作品信息变更
 *
 */
public class WorkInfoChangeHandler extends b_2  {
	public static String WORK_INFO_CHANGE_ACTION = "work_info_change";
	
	
	@Override
	public void a(g event) {
		// Every event reaching this handler goes to the same proxy call; the action string is not
		// checked.
		WorkInfoProxy proxy = (WorkInfoProxy) AppManager.getInstance().getObjectByKey(WorkInfoProxy.proxyName);
		proxy.execute((TaskResult)event.b());

	}

}
