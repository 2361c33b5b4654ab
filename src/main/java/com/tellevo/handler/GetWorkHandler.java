/*
 * Command that hands the notification body, cast to TaskResult, to the UserStateProxy registered
 * with the AppManager singleton.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UserStateProxy;

public class GetWorkHandler extends SimpleCommand {
	public static String actionName = "get_work";
	
	/**
	 * Throws ClassCastException if the notification body is not a TaskResult.
	 */
	@Override
	public void execute(INotification event) {
		((UserStateProxy)(AppManager.getInstance().retrieveProxy(UserStateProxy.proxyName))).execute((TaskResult)event.getBody());
	}

}
