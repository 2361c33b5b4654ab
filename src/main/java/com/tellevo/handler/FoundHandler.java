/*
 * Hands every notification's TaskResult body to loadFound on the proxy registered as "FoundProxy",
 * with no check of name or type and no super.execute call.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.FoundProxy;

/**
 * 获取发现内容
 *
 */
public class FoundHandler extends SimpleCommand  {
	public static String GET_FOUND_ACTION = "get_found";

	@Override
	public void execute(INotification event) {

		FoundProxy proxy = (FoundProxy) AppManager.getInstance().retrieveProxy("FoundProxy");
		proxy.loadFound((TaskResult)event.getBody());
	}

}
