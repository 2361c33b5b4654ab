/*
 * Fetches a paged list of users related to a given user from user/find_relation_users.
 * loadFansAndAttention calls setRequest and execute, and doRequest builds the parameters from the
 * FansRequest in TaskResult.extra. The raw reply string is stored in info and posted as
 * completeAction; Fail and Cancel post failedAction.
 */
package com.tellevo.proxy;

import android.util.Log;

import com.loopj.android.http.RequestParams;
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
		// No parsing happens here; listeners receive the reply text as it came.
		tr.info = data;
		this.sendNotification(completeAction, tr);
	}

	@Override
	protected void doRequest(TaskResult taskResult) {
		requestRelationUsers(taskResult);
	}

	// ---------------------------------------根据条件找相关用户--------------------//
	private void requestRelationUsers(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		// extra must be a FansRequest or the cast throws ClassCastException. All four fields are
		// sent as text, so a null userId or userType becomes "null".
		FansRequest request = (FansRequest) taskResult.extra;
		params.add("user_id", String.valueOf(request.userId));
		params.add("user_type", String.valueOf(request.userType));
		params.add("page", String.valueOf(request.page));
		params.add("count", String.valueOf(request.count));
		Log.i("888", "Fans url = "+StringUtil.getUrl("user", "find_relation_users")
				+" params = "+params);
		startRequest(
				StringUtil.getUrl("user", "find_relation_users"),
				params);
	}

	/**
	 * Holds the paging values, the user whose relations are wanted, and the relation kind in
	 * userType.
	 */
	public static class FansRequest {
		public int page;
		public int count;
		public String userType;
		public String userId;
	}
}
