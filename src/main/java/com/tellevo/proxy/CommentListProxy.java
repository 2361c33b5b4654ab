/*
 * Loads and posts comments on a work through the base request flow. loadCommentList and
 * sendComment set the shared sending flag, store the task and start the request. doRequest and
 * onSuccess both read the flag to choose the endpoint and the event, so it must be set before
 * execute, and when the reply arrives it describes the most recent call.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

/**
 * 作品的评论：取列表发 COMMENT_LIST_EVENT，发表成功发 COMMENT_SENT_EVENT（info 都是服务器返回的文本），
 * 网络出错或取消发 COMMENT_FAILED_EVENT
 */
public class CommentListProxy extends BaseDataProxy {

	public static final String proxyName = "CommentListProxy";
	public static final String COMMENT_LIST_EVENT = "comment_list_complete";
	public static final String COMMENT_SENT_EVENT = "comment_sent";
	public static final String COMMENT_FAILED_EVENT = "comment_failed";

	/** 正在进行的是发表 */
	private boolean sending;

	public CommentListProxy() {
		super(proxyName);
	}

	public void loadCommentList(TaskResult task) {
		sending = false;
		setRequest(task);
		execute(task);
	}

	public void sendComment(TaskResult task) {
		sending = true;
		setRequest(task);
		execute(task);
	}

	@Override
	protected void doRequest(TaskResult task) {
		CommentRequest request = (CommentRequest) task.extra;
		RequestParams params = new RequestParams();
		// work_id is sent both when listing and when posting.
		params.put("work_id", request.targetId);
		if (sending) {
			params.put("rid", request.rid);
			params.put("comment", request.comment);
			startRequest(StringUtil.getUrl("works", "add_works_comment"), params);
		} else {
			params.put("page", String.valueOf(request.page));
			params.put("count", String.valueOf(request.count));
			startRequest(StringUtil.getUrl("works", "get_works_comment"), params);
		}
	}

	@Override
	protected void onResult(TaskResult task, ResultType type, String content) {
		super.onResult(task, type, content);
		// Fail and any other non-normal type send the failed event after the base handling; a
		// refused or unparseable normal reply gets only the base's notification.
		if (type != ResultType.Normal) {
			sendNotification(COMMENT_FAILED_EVENT, task);
		}
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		task.info = data;
		// info is the raw "i" text, left for the listener to parse.
		sendNotification(sending ? COMMENT_SENT_EVENT : COMMENT_LIST_EVENT, task);
	}

	/**
	 * 评论请求（也用于 CommentProxy）：targetId 是作品、书或考试信息的 id；取列表用 page、count，
	 * 取考试信息用 examCat，发表用 rid（回复的用户 id，"0" 为不回复）和 comment
	 */
	public static class CommentRequest {
		public String targetId;
		public int page;
		public int count;
		public String examCat;
		public String rid;
		public String comment;
	}
}
