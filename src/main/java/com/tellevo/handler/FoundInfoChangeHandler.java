/*
 * Forwards each notification's TaskResult body to FoundInfoProxy.loadWithParams, looking the proxy
 * up by its proxyName; the name and type are not examined.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.FoundInfoProxy;

/**
 * 处理发现信息变更
 *
 */
public class FoundInfoChangeHandler extends SimpleCommand  {
	public static String FOUND_INFO_CHANGE_ACTION = "found_info_change";
	
	@Override
	public void execute(INotification event) {
		FoundInfoProxy proxy = (FoundInfoProxy) AppManager.getInstance().retrieveProxy(FoundInfoProxy.proxyName);
		proxy.loadWithParams((TaskResult)event.getBody());
	}

}
