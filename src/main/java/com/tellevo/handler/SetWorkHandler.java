/*
 * Sends every notification's TaskResult body to execute on the proxy registered as "WorkSetProxy",
 * without reading the name or type or storing anything on the proxy.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.WorkSetProxy;

public class SetWorkHandler extends SimpleCommand
{
	public static final String GET_SET_WORK_ACTION = "get_set_work";

	@Override
	public void execute(INotification event)
	{
		super.execute(event);
		WorkSetProxy workSetProxy = (WorkSetProxy) AppManager.getInstance().retrieveProxy("WorkSetProxy");
		workSetProxy.execute((TaskResult) event.getBody());
	}

}
