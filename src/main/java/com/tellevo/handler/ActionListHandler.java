/*
 * Routes a get_action_list notification to one ActionProxy loader, chosen by the notification
 * type, passing it the TaskResult body.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.ActionProxy;

/**
 * 处理显示
 *
 */
public class ActionListHandler extends SimpleCommand  {
	public static final String GET_ACTION_LIST_ACTION = "get_action_list";
	@Override
	public void execute(INotification event) {
		super.execute(event);
		
		ActionProxy proxy = (ActionProxy) AppManager.getInstance().retrieveProxy("ActionProxy");
		String actionStr = event.getName();
		String type = (String)event.getType();
		// This runs before the name check, so the proxy's data takes the type whatever the
		// notification name is.
		proxy.setData(type);
		
		if(actionStr.equals(GET_ACTION_LIST_ACTION)) {
			// Types other than "1", "2", "3" and "delete" call no loader, and a null type throws
			// NullPointerException here.
			if(type.equals("1")){
				proxy.loadActivities((TaskResult)event.getBody());
			}else if(type.equals("2")){
				proxy.loadUserList((TaskResult)event.getBody());
			}
			else if(type.equals("3")){
				proxy.loadBrowse((TaskResult)event.getBody());
			}else if(type.equals("delete")){
				proxy.loadDelete((TaskResult)event.getBody());
			}
		}
	}

}
