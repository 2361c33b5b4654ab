/*
 * Posts to user/logout with no parameters and sends LOGOUT_COMPLETE when the server accepts;
 * refusals and failures get only the base notifications.
 */
package com.tellevo.proxy;

import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

/**
 * 注销：结束服务器上的会话
 */
public class LogoutProxy extends BaseDataProxy {

	public static final String proxyName = "LogoutProxy";
	public static final String LOGOUT_COMPLETE = "logout_complete";

	public LogoutProxy() {
		super(proxyName);
	}

	public void logout(TaskResult task) {
		setRequest(task);
		execute(task);
	}

	@Override
	protected void doRequest(TaskResult task) {
		startRequest(StringUtil.getUrl("user", "logout"), null);
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		sendNotification(LOGOUT_COMPLETE, task);
	}
}
