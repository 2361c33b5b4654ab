package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UserListProxy;

/**
 * 处理同学们和附近的人的显示
 *
 */
public class UserListHandler extends b_2  {
	public static String GET_USER_LIST_ACTION = "get_user_list";
	public static String GET_NEAR_USERS_ACTION = "get_near_users";
	
	@Override
	public void a(g event) {
		UserListProxy proxy = (UserListProxy) i_2.a(UserListProxy.proxyName);
		String actionStr = event.a();
		
		// The two user-list actions share this class and are told apart by the action string;
		// other strings do nothing.
		if(actionStr.equals(GET_USER_LIST_ACTION)) {
			proxy.loadUserList((TaskResult)event.b());
		}else if(actionStr.equals(GET_NEAR_USERS_ACTION)) {
			proxy.loadNearUsers((TaskResult)event.b());
		}
	}

}
