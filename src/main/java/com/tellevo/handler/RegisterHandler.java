/*
 * Stores the notification type on RegisterProxy, then starts the registration step for that type
 * with the TaskResult body.
 */
package com.tellevo.handler;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.RegisterProxy;

/**
 * 处理注册
 *
 */
public class RegisterHandler extends SimpleCommand  {
	public static String REGISTER_ACTION = "register";

	@Override
	public void execute(INotification event) {

		RegisterProxy proxy = (RegisterProxy) AppManager.getInstance().retrieveProxy(RegisterProxy.proxyName);
		String type = (String)event.getType();
		proxy.setData(type);
		// Any other type, for example "3", starts nothing.
		if(type.equals("1")){
			proxy.registerType1((TaskResult)event.getBody());
		}else if(type.equals("2")){
			proxy.registerType2((TaskResult)event.getBody());
		}else if(type.equals("21")){
			proxy.registerType1((TaskResult)event.getBody());
		}else if(type.equals("4")){
			proxy.registerType4((TaskResult)event.getBody());
		}else if(type.equals("5")){
			proxy.registerType5((TaskResult)event.getBody());
		}
	}

}
