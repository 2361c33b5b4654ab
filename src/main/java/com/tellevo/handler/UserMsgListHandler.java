package com.tellevo.handler;

import a.b.a.b.g;
import a.b.a.c.a.b_2;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.UserMsgProxy;

/**
 * 处理私信显示
 *
 */
public class UserMsgListHandler extends b_2  {
	public static String GET_USER_MSG_LIST_ACTION = "get_user_msg_list";
	public static String SEND_USER_MSG_ACTION = "send_user_msg";
	public static String DELETE_USER_MSG_ACTION = "delete_user_msg";
	@Override
	public void a(g event) {
		UserMsgProxy proxy = (UserMsgProxy) i_2.a(UserMsgProxy.proxyName);
		String actionStr = event.a();
		
		// Three message actions are registered to this class at startup, each with its own
		// instance; an unmatched action string calls nothing.
		if(actionStr.equals(GET_USER_MSG_LIST_ACTION)) {
			proxy.loadMsgList((TaskResult)event.b());
		}else if(actionStr.equals(SEND_USER_MSG_ACTION)) {
			proxy.sendMsg((TaskResult)event.b());
		}else if(actionStr.equals(DELETE_USER_MSG_ACTION)) {
			proxy.deleteMsg((TaskResult)event.b());
		}
	}

}
