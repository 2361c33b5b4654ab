package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.WorksProxy;

/**
 * 处理作品显示
 *
 */
public class WorksListHandler extends b_2  {
	public static String GET_WORKS_LIST_ACTION = "get_works_list";
	
	@Override
	public void a(g event) {
		WorksProxy proxy = (WorksProxy) AppManager.getInstance().getObjectByKey(WorksProxy.proxyName);
		String type = (String)event.c();
		// The type is handed to the proxy before branching, even for values that match no branch.
		proxy.a(type);
		// Only "delete" and "1" start a request; other types stop here.
		if(type.equals("delete")){
			proxy.deleteWorks((TaskResult)event.b());
		}else if(type.equals("1")){
			proxy.loadWorksList((TaskResult)event.b());
		}

	}

}
