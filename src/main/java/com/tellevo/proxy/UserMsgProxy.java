/*
 * Runs the private-message requests: listing a conversation with one person, sending one message
 * and deleting one. Each public method records in the actions map which action a TaskResult stands
 * for, then starts it, so doRequest picks the endpoint and parameters and the callbacks pick the
 * notification by looking the same task up again. A non-normal result type or an error response
 * body goes out from onResult as the matching failed notification. A success puts the server's
 * reply text in task.info and sends the matching loaded or success notification.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 私信：和一个人的对话（extra 是 RequestParams{to_user_id, page, count}）、发一条（RequestParams{to_user_id,
 * content}）、删一条（extra 是消息 id，Long）。对话和发出的消息的 info 是服务器回的 JSON 文本
 */
public class UserMsgProxy extends BaseDataProxy {
	public static final String proxyName = "UserMsgProxy";
	public static final String LIST_LOADED = "user_msg_list_loaded";
	public static final String LIST_FAILED = "user_msg_list_failed";
	public static final String SEND_SUCCESS = "user_msg_send_success";
	public static final String SEND_FAILED = "user_msg_send_failed";
	public static final String DELETE_SUCCESS = "user_msg_delete_success";
	public static final String DELETE_FAILED = "user_msg_delete_failed";

	private enum MsgAction {
		List, Send, Delete
	}

	/** 每个请求做的事：私信的请求可以同时进行，新请求不取消还没回来的 */
	private final Map<TaskResult, MsgAction> actions = new HashMap<TaskResult, MsgAction>();

	public UserMsgProxy() {
		super(proxyName);
	}

	public void loadMsgList(TaskResult task) {
		start(MsgAction.List, task);
	}

	public void sendMsg(TaskResult task) {
		start(MsgAction.Send, task);
	}

	public void deleteMsg(TaskResult task) {
		start(MsgAction.Delete, task);
	}

	/**
	 * The action must be recorded before setRequest and execute, because doRequest and the
	 * callbacks look it up by task, and switching on the null of a missing entry throws a
	 * NullPointerException.
	 */
	private void start(MsgAction a, TaskResult task) {
		actions.put(task, a);
		setRequest(task);
		execute(task);
	}

	/** 连着发的几条都要发出去 */
	@Override
	public void cancelRequest() {
	}

	@Override
	protected void doRequest(TaskResult task) {
		switch (actions.get(task)) {
		case List:
			startRequest(StringUtil.getUrl("user", "get_user_msg_list"), (RequestParams) task.extra);
			break;
		case Send:
			startRequest(StringUtil.getUrl("user", "send_user_msg"), (RequestParams) task.extra);
			break;
		case Delete:
			// A delete sends only msg_id, built from task.extra with String.valueOf, so a Long 42
			// goes out as "42".
			RequestParams params = new RequestParams();
			params.put("msg_id", String.valueOf(task.extra));
			startRequest(StringUtil.getUrl("user", "delete_user_msg"), params);
			break;
		}
	}

	@Override
	protected void onResult(TaskResult task, ResultType type, String content) {
		super.onResult(task, type, content);
		// The entry is removed whatever the outcome, so finished tasks do not stay in the map;
		// this happens only after super.onResult has returned.
		MsgAction action = actions.remove(task);
		if (type != ResultType.Normal || StringUtil.isErrorResponse(content)) {
			switch (action) {
			case List:
				sendNotification(LIST_FAILED, task);
				break;
			case Send:
				sendNotification(SEND_FAILED, task);
				break;
			case Delete:
				sendNotification(DELETE_FAILED, task);
				break;
			}
		}
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		task.info = data;
		switch (actions.get(task)) {
		case List:
			sendNotification(LIST_LOADED, task);
			break;
		case Send:
			sendNotification(SEND_SUCCESS, task);
			break;
		case Delete:
			sendNotification(DELETE_SUCCESS, task);
			break;
		}
	}
}
