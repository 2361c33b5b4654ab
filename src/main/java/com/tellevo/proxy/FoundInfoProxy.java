/*
 * Searches users at user/find_users, using the RequestParams that loadWithParams takes from
 * TaskResult.extra and keeps in a field.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

//找用户
public class FoundInfoProxy extends BaseDataProxy {

	public static String proxyName = "FoundInfoProxy";
	/**
	 * Kept between calls, so loadFoundInfo sends whatever was stored last, or null if
	 * loadWithParams never ran.
	 */
	private RequestParams params;

	public FoundInfoProxy() {
		super(proxyName);
	}

	@Override
	protected void doRequest(TaskResult taskResult) {
		requestFoundInfo(taskResult);
	}

	private void requestFoundInfo(TaskResult taskResult) {
		startRequest(StringUtil.getUrl("user", "find_users"),
				params);
	}

	public void loadFoundInfo(TaskResult taskResult) {
		super.setRequest(taskResult);
		super.execute(taskResult);
	}

	/**
	 * 搜索条件
	 * 
	 * @param taskResult
	 */
	public void loadWithParams(TaskResult taskResult) {
		super.setRequest(taskResult);
		// Stored before execute, so requestFoundInfo reads these params.
		params = (RequestParams) taskResult.extra;
		super.execute(taskResult);
	}
}
