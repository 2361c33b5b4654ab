/*
 * Loads a user's profile or switches following that user. The attention flag is set by the public
 * method before setRequest and execute, and it decides both which endpoint doRequest calls and how
 * onSuccess reads the reply. A profile is deserialized through FileCache and sent as
 * WORK_INFO_EVENT. A follow reply is parsed as JSON whose attention field picks cancelled when it
 * is 0 and added for any other value.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料和关注：取资料发 WORK_INFO_EVENT（info 是 Work），关注或取消关注后发关注的结果
 */
public class WorkProxy extends BaseDataProxy {

	public static final String proxyName = "WorkProxy";
	public static final String WORK_INFO_EVENT = "work_info";
	public static final String WORK_LIST_EVENT = "work_list";
	public static final String ATTENTION_ADDED = "attention_added";
	public static final String ATTENTION_CANCELLED = "attention_cancelled";
	public static final String CANCEL_ATTENTION_FAILED = "cancel_attention_failed";

	/** 正在进行的是关注请求 */
	private boolean attention;

	public WorkProxy() {
		super(proxyName);
	}

	public void loadUserInfo(TaskResult task) {
		attention = false;
		setRequest(task);
		execute(task);
	}

	public void changeAttention(TaskResult task) {
		attention = true;
		setRequest(task);
		execute(task);
	}

	@Override
	protected void doRequest(TaskResult task) {
		startRequest(StringUtil.getUrl("user", attention ? "attention" : "get_user_info"),
				(RequestParams) task.extra);
	}

	@Override
	protected void onResult(TaskResult task, ResultType type, String content) {
		super.onResult(task, type, content);
		// Only follow requests report a failed result type here; a failed profile load sends
		// nothing from this method.
		if (attention && type != ResultType.Normal) {
			sendNotification(CANCEL_ATTENTION_FAILED, task);
		}
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		if (!attention) {
			task.info = FileCache.deserialize(data);
			sendNotification(WORK_INFO_EVENT, task);
			return;
		}
		try {
			JSONObject reply = new JSONObject(data);
			task.info = reply;
			sendNotification(reply.getInt("attention") == 0 ? ATTENTION_CANCELLED : ATTENTION_ADDED, task);
		} catch (JSONException e) {
			sendNotification(CANCEL_ATTENTION_FAILED, task);
		}
	}
}
