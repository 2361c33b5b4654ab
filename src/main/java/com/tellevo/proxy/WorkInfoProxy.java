package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

/**
 * 修改作品信息Proxy类
 */
public class WorkInfoProxy extends BaseDataProxy {
	
	public static String proxyName = "WorkInfoProxy";
	private RequestParams params;
	
	public WorkInfoProxy() {
		super(proxyName);
	}
	
	public void execute(TaskResult taskResult) {
		super.setRequest(taskResult);
		// taskResult.extra must be a RequestParams. sendChangeInfo sends this field, so it is assigned
		// before super.start.
		params = (RequestParams) taskResult.extra;
		super.execute(taskResult);
	}
	
	private void sendChangeInfo(TaskResult taskResult) {
		String requestUrl = StringUtil.getUrl("works", "change_info");
	    startRequest(requestUrl, params);
	}

	//发起请求
	@Override
	protected void doRequest(TaskResult taskResult) {
		sendChangeInfo(taskResult);
	}
	
}
