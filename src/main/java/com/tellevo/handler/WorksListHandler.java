/*
 * Stores the notification type on WorksProxy, then deletes works for type "delete" or loads the
 * works list for type "1", passing the TaskResult body.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.WorksProxy;

/**
 * 处理作品显示
 *
 */
public class WorksListHandler extends SimpleCommand  {
	public static String GET_WORKS_LIST_ACTION = "get_works_list";
	
	@Override
	public void execute(INotification event) {
		WorksProxy proxy = (WorksProxy) AppManager.getInstance().retrieveProxy(WorksProxy.proxyName);
		String type = (String)event.getType();
		proxy.setData(type);
		// Other types start nothing, and a null type throws NullPointerException.
		if(type.equals("delete")){
			proxy.deleteWorks((TaskResult)event.getBody());
		}else if(type.equals("1")){
			proxy.loadWorksList((TaskResult)event.getBody());
		}

	}

}
