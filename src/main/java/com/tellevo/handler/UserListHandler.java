/*
 * Registered under two names, this handler picks the UserListProxy method by the notification
 * name: get_user_list loads the user list and get_near_users loads the nearby users.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UserListProxy;

/**
 * 处理同学们和附近的人的显示
 *
 */
public class UserListHandler extends SimpleCommand  {
	public static String GET_USER_LIST_ACTION = "get_user_list";
	public static String GET_NEAR_USERS_ACTION = "get_near_users";
	
	@Override
	public void execute(INotification event) {
		UserListProxy proxy = (UserListProxy) facade.retrieveProxy(UserListProxy.proxyName);
		String actionStr = event.getName();
		
		if(actionStr.equals(GET_USER_LIST_ACTION)) {
			proxy.loadUserList((TaskResult)event.getBody());
		}else if(actionStr.equals(GET_NEAR_USERS_ACTION)) {
			proxy.loadNearUsers((TaskResult)event.getBody());
		}
	}

}
