/*
 * Serves three notification names with one UserMsgProxy, looked up by its proxyName.
 * get_user_msg_list loads messages, send_user_msg sends one and delete_user_msg deletes, each with
 * the TaskResult body.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UserMsgProxy;

/**
 * 处理私信显示
 *
 */
public class UserMsgListHandler extends SimpleCommand  {
	public static String GET_USER_MSG_LIST_ACTION = "get_user_msg_list";
	public static String SEND_USER_MSG_ACTION = "send_user_msg";
	public static String DELETE_USER_MSG_ACTION = "delete_user_msg";
	@Override
	public void execute(INotification event) {
		UserMsgProxy proxy = (UserMsgProxy) facade.retrieveProxy(UserMsgProxy.proxyName);
		// Selection uses the name alone; the type is never read or stored, and an unknown name
		// does nothing.
		String actionStr = event.getName();
		
		if(actionStr.equals(GET_USER_MSG_LIST_ACTION)) {
			proxy.loadMsgList((TaskResult)event.getBody());
		}else if(actionStr.equals(SEND_USER_MSG_ACTION)) {
			proxy.sendMsg((TaskResult)event.getBody());
		}else if(actionStr.equals(DELETE_USER_MSG_ACTION)) {
			proxy.deleteMsg((TaskResult)event.getBody());
		}
	}

}
