package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.RegisterProxy;

/**
 * 处理注册
 *
 */
public class RegisterHandler extends b_2  {
	public static String REGISTER_ACTION = "register";

	@Override
	public void a(g event) {

		RegisterProxy proxy = (RegisterProxy) AppManager.getInstance().getObjectByKey(RegisterProxy.proxyName);
		String type = (String)event.c();
		// Types "1", "2", "21", "4" and "5" are handled; there is no "3", and other types do
		// nothing.
		proxy.a(type);
		if(type.equals("1")){
			proxy.registerType1((TaskResult)event.b());
		}else if(type.equals("2")){
			proxy.registerType2((TaskResult)event.b());
		}else if(type.equals("21")){
			proxy.registerType1((TaskResult)event.b());
		}else if(type.equals("4")){
			proxy.registerType4((TaskResult)event.b());
		}else if(type.equals("5")){
			proxy.registerType5((TaskResult)event.b());
		}
	}

}
