/*
 * Fetches the logged-in user's unread count with an empty parameter set and posts it under
 * StudioProxy's unread event, with the count as an Integer in task.info.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

/**
 * 登录用户的未读消息数（user/get_unread），结果以 StudioProxy.STUDIO_UNREAD_EVENT 发出，info 是 Integer
 */
public class UserStateProxy extends BaseDataProxy {
	public static final String proxyName = "UserStateProxy";

	public UserStateProxy() {
		super(proxyName);
	}

	@Override
	public void execute(TaskResult task) {
		setRequest(task);
		super.execute(task);
	}

	@Override
	protected void doRequest(TaskResult task) {
		startRequest(StringUtil.getUrl("user", "get_unread"), new RequestParams());
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		// The body is trimmed before parsing, so "3\n" becomes 3; a body that is not a plain
		// integer makes Integer.valueOf throw.
		task.info = Integer.valueOf(data.trim());
		sendNotification(StudioProxy.STUDIO_UNREAD_EVENT, task);
	}
}
