package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.FoundListProxy;

/**
 * 查询用户列表
 *
 */
public class FindUsersHandler extends b_2  {
	public static String FIND_USERS_ACTION = "find_users";
	
	@Override
	public void a(g event) {
		super.a(event);
		
		FoundListProxy proxy = (FoundListProxy) AppManager.getInstance().getObjectByKey(FoundListProxy.proxyName);
		String type = (String)event.c();
		proxy.a(type);
		// "1" finds users and "Winner" finds winners, compared case-sensitively; any other type is
		// passed on but starts no request.
		if(type.equals("1")){
			proxy.findUsers((TaskResult)event.b());
		}else if(type.equals("Winner")){
			proxy.findWinners((TaskResult)event.b());
		}
	}

}
