/*
 * A PureMVC command that takes the WorkProxy registered on the facade and passes the notification
 * body, cast to TaskResult, to loadUserInfo.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

import com.tellevo.model.TaskResult;
import com.tellevo.proxy.WorkProxy;

/**
 * 取用户资料
 */
public class UserInfoHandler extends SimpleCommand {
	public static String GET_USER_INFO_ACTION = "get_user_info";

	@Override
	public void execute(INotification event) {
		WorkProxy proxy = (WorkProxy) facade.retrieveProxy(WorkProxy.proxyName);
		proxy.loadUserInfo((TaskResult) event.getBody());
	}
}
