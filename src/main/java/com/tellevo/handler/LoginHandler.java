package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.Events;
import com.tellevo.proxy.LogoutMediator;

/**
 * 处理登录登出事件
 *
 */
public class LoginHandler extends b_2  {
	/**
	 * Login and logout are each registered at startup with a separate instance of this class.
	 */
	public static String LOGIN_ACTION = "login";
	public static String LOGOUT_ACTION = "logout";
	@Override
	public void a(g event) {
		String actionStr = event.a();
		
		if(actionStr.equals(LOGIN_ACTION)) {//登录
			Events events = (Events) AppManager.getInstance().getObjectByKey(Events.proxyName);
			String type = (String)event.c();
			events.a(type);
			// Only login types "1" and "2" start a request.
			if(type.equals("1")){
				events.loginType1((TaskResult)event.b());
			}else if(type.equals("2")){
				events.loginType2((TaskResult)event.b());
			}
		} else if(actionStr.equals(LOGOUT_ACTION)) {//登出
			// Logout takes no type and fetches its mediator differently from login.
			LogoutMediator mediator = (LogoutMediator) i_2.a(LogoutMediator.proxyName);
			mediator.logout((TaskResult)event.b());
		}

	}

}
