package com.tellevo.proxy;

import com.a.a.a.ak;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

/**
 * 修改作品信息Proxy类
 */
public class WorkInfoProxy extends BaseDataProxy {
	
	public static String proxyName = "WorkInfoProxy";
	private ak params;
	
	public WorkInfoProxy() {
		super(proxyName);
	}
	
	public void execute(TaskResult taskResult) {
		super.init(taskResult);
		// taskResult.extra must be an ak. sendChangeInfo sends this field, so it is assigned
		// before super.start.
		params = (ak) taskResult.extra;
		super.start(taskResult);
	}
	
	private void sendChangeInfo(TaskResult taskResult) {
		String requestUrl = StringUtil.buildUrl("works", "change_info");
	    startRequest(requestUrl, params);
	}

	//发起请求
	@Override
	protected void request(TaskResult taskResult) {
		sendChangeInfo(taskResult);
	}
	
}
