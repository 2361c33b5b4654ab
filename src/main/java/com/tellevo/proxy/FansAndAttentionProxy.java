package com.tellevo.proxy;

import android.util.Log;

import com.a.a.a.ak;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

public class FansAndAttentionProxy extends BaseDataProxy {

	public static final String proxyName = "FansandAttentionProxy";
	public static final String completeAction = "get_fans_and_attention_complete";
	public static final String failedAction = "get_fans_and_attention_failed";

	public FansAndAttentionProxy() {
		super(proxyName);
	}

	public void loadFansAndAttention(TaskResult taskResult) {
		super.prepare(taskResult);
		super.execute(taskResult);
	}

	@Override
	protected void onResult(TaskResult taskResult, RequestTask.ResultType resultType, String data) {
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
		// The raw response string is passed on; nothing is parsed here.
		tr.info = data;
		this.sendNotification(completeAction, tr);
	}

	@Override
	protected void doRequest(TaskResult taskResult) {
		requestRelationUsers(taskResult);
	}

	// ---------------------------------------根据条件找相关用户--------------------//
	private void requestRelationUsers(TaskResult taskResult) {
		ak params = new ak();
		// extra must be a FansRequest. userId and userType are Strings, so a null one is sent as
		// the text "null". page and count always go out as numbers.
		FansRequest request = (FansRequest) taskResult.extra;
		params.b("user_id", String.valueOf(request.userId));
		params.b("user_type", String.valueOf(request.userType));
		params.b("page", String.valueOf(request.page));
		params.b("count", String.valueOf(request.count));
		Log.i("888", "Fans url = "+StringUtil.getUrl("user", "find_relation_users")
				+" params = "+params);
		startRequest(
				StringUtil.getUrl("user", "find_relation_users"),
				params);
	}

	public static class FansRequest {
		public int page;
		public int count;
		public String userType;
		public String userId;
	}
}
