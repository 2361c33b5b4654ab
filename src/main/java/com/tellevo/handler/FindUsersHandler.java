/*
 * Stores the notification type on FoundListProxy, then for type "1" or "Winner" starts the
 * matching load with the TaskResult body.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.FoundListProxy;

/**
 * 查询用户列表
 *
 */
public class FindUsersHandler extends SimpleCommand  {
	public static String FIND_USERS_ACTION = "find_users";
	
	@Override
	public void execute(INotification event) {
		super.execute(event);
		
		FoundListProxy proxy = (FoundListProxy) AppManager.getInstance().retrieveProxy(FoundListProxy.proxyName);
		String type = (String)event.getType();
		proxy.setData(type);
		// Other types only overwrite the stored type, and a null type throws NullPointerException
		// here.
		if(type.equals("1")){
			proxy.loadFoundList((TaskResult)event.getBody());
		}else if(type.equals("Winner")){
			proxy.loadWinner((TaskResult)event.getBody());
		}
	}

}
