/*
 * Requests user/find_users with no parameters and reports only the first user found. loadFound
 * calls setRequest and execute. onSuccess parses the reply with FoundUtil.parseUsers and posts
 * users.get(0) as info under completeAction.
 */
package com.tellevo.proxy;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.model.User;
import com.tellevo.parser.FoundUtil;
import com.tellevo.parser.StringUtil;

import java.util.ArrayList;

public class FoundProxy extends BaseDataProxy {
	public static final String proxyName = "FoundProxy";
	public static String completeAction = "get_found_complete";
	public static String failedAction = "get_found_failed";

	public FoundProxy() {
		super(proxyName);
	}

	public void loadFound(TaskResult taskResult) {
		super.setRequest(taskResult);
		super.execute(taskResult);
	}

	@Override
	protected void onResult(TaskResult taskResult, ResultType resultType, String data) {
		super.onResult(taskResult, resultType, data);
		switch (resultType) {
		case Normal:
			break;
		case Fail:
		case Cancel:
			this.sendNotification(failedAction, taskResult);
			break;
		}
	}

	@Override
	protected void onSuccess(TaskResult tr, String url, String data) {
		Log.i("888","FoundProxy 44 data = "+data);
		ArrayList<User> users = FoundUtil.parseUsers(data);
		// An empty result posts failedAction, the same action used for Fail and Cancel. For
		// example, three parsed users send the first one, while zero users send a failure.
		if (users.size() > 0) {
			tr.info = users.get(0);
			this.sendNotification(completeAction, tr);
		} else {
			this.sendNotification(failedAction, tr);
		}
	}

	@Override
	protected void doRequest(TaskResult taskResult) {
		requestFound(taskResult);
	}

	/**
	 * 发现一个用户
	 * 
	 * @param taskResult
	 */
	private void requestFound(TaskResult taskResult) {
		// No filters are added, and extra is not read.
		RequestParams params = new RequestParams();
		startRequest(StringUtil.getUrl("user", "find_users"),
				params);
	}
}
