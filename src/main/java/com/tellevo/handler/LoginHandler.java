/*
 * Handles both the login and the logout notification. Login stores its type on LoginProxy and runs
 * loginType1 or loginType2, while logout hands the TaskResult body to LogoutProxy.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.LoginProxy;
import com.tellevo.proxy.LogoutProxy;

/**
 * 处理登录登出事件
 *
 */
public class LoginHandler extends SimpleCommand  {
	public static String LOGIN_ACTION = "login";
	public static String LOGOUT_ACTION = "logout";
	@Override
	public void execute(INotification event) {
		String actionStr = event.getName();
		
		if(actionStr.equals(LOGIN_ACTION)) {//登录
			LoginProxy loginProxy = (LoginProxy) AppManager.getInstance().retrieveProxy(LoginProxy.proxyName);
			String type = (String)event.getType();
			// The type is stored even when it is neither "1" nor "2", and then no login starts; a
			// null type throws NullPointerException at the check below.
			loginProxy.setData(type);
			if(type.equals("1")){
				loginProxy.loginType1((TaskResult)event.getBody());
			}else if(type.equals("2")){
				loginProxy.loginType2((TaskResult)event.getBody());
			}
		} else if(actionStr.equals(LOGOUT_ACTION)) {//登出
			// Logout takes no type and fetches its proxy differently from login.
			LogoutProxy logoutProxy = (LogoutProxy) facade.retrieveProxy(LogoutProxy.proxyName);
			logoutProxy.logout((TaskResult)event.getBody());
		}

	}

}
