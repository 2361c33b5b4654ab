package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.Events;
import com.tellevo.proxy.LogoutMediator;

/**
 * 处理登录登出事件
 *
 */
public class LoginHandler extends SimpleCommand  {
	/**
	 * Login and logout are each registered at startup with a separate instance of this class.
	 */
	public static String LOGIN_ACTION = "login";
	public static String LOGOUT_ACTION = "logout";
	@Override
	public void execute(INotification event) {
		String actionStr = event.getName();
		
		if(actionStr.equals(LOGIN_ACTION)) {//登录
			Events events = (Events) AppManager.getInstance().retrieveProxy(Events.proxyName);
			String type = (String)event.getType();
			events.setData(type);
			// Only login types "1" and "2" start a request.
			if(type.equals("1")){
				events.loginType1((TaskResult)event.getBody());
			}else if(type.equals("2")){
				events.loginType2((TaskResult)event.getBody());
			}
		} else if(actionStr.equals(LOGOUT_ACTION)) {//登出
			// Logout takes no type and fetches its mediator differently from login.
			LogoutMediator mediator = (LogoutMediator) facade.retrieveProxy(LogoutMediator.proxyName);
			mediator.logout((TaskResult)event.getBody());
		}

	}

}
