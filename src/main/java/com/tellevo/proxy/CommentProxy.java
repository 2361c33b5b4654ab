/*
 * Reads and posts comments for books and exams, and loads exam info. Each public method except
 * addView stores its kind in commentType, then calls setRequest and execute. doRequest switches on
 * that field to pick a request builder, which reads a CommentListProxy.CommentRequest from
 * TaskResult.extra. On success each handled kind stores the raw reply string in info and posts
 * completeAction; Fail and Cancel post failedAction. addView sends a book view record, and this
 * class posts nothing for it.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

public class CommentProxy extends BaseDataProxy {
	public static final String proxyName = "CommentProxy";
	public static final String failedAction = "get_comment_failed";
	public static final String completeAction = "get_comment_complete";
	/**
	 * Shared by all requests on one instance, so a new call before the previous reply arrives
	 * changes which branch handles that reply.
	 */
	private CommentType commentType;
	/**
	 * Holds the same string as failedAction.
	 */
	public static final String failedAlias = "get_comment_failed";

	public CommentProxy() {
		super(proxyName);
	}

	public void loadBookComment(TaskResult taskResult) {
		commentType = CommentType.BookComment;
		super.setRequest(taskResult);
		super.execute(taskResult);
	}

	public void addBook(TaskResult taskResult) {
		commentType = CommentType.AddBook;
		super.setRequest(taskResult);
		super.execute(taskResult);

	}

	public void loadExamInfo(TaskResult taskResult) {
		commentType = CommentType.ExamInfo;
		super.setRequest(taskResult);
		super.execute(taskResult);
	}

	public void loadExamComment(TaskResult taskResult) {
		commentType = CommentType.ExamComment;
		super.setRequest(taskResult);
		super.execute(taskResult);

	}

	public void addExam(TaskResult taskResult) {
		commentType = CommentType.AddExam;
		super.setRequest(taskResult);
		super.execute(taskResult);

	}

	/*
	 * 浏览
	 */
	public void addView(TaskResult taskResult) {
		// Unlike the other calls, this sets the type after setRequest() and calls startRequest()
		// itself. doRequest() has no AddView case. extra is sent as the book id itself, not as a
		// CommentRequest.
		super.setRequest(taskResult);
		commentType = CommentType.AddView;
		RequestParams params = new RequestParams();
		// String.valueOf gives the toString text of extra, or "null" when extra is null.
		params.put("book_id", String.valueOf(taskResult.extra));
		startRequest(StringUtil.getUrl("book", "view_book"),
				params);

	}

	@Override
	protected void onResult(TaskResult taskResult, ResultType resultType, String data) {

		// 浏览不做回调
		if (commentType == CommentType.AddView) {
		} else {
			// Reached for every kind except AddView; only then do the base onResult and the
			// failure notification run.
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
	}

	@Override
	protected void onSuccess(TaskResult tr, String url, String data) {
		// The base onSuccess runs for every kind, AddView included, before the switch.
		super.onSuccess(tr, url, data);
		// All five listed kinds do the same thing. AddView has no case, so it posts nothing here.
		switch (commentType) {
		case BookComment: {
			tr.info = data;
			this.sendNotification(completeAction, tr);

			break;
		}
		case ExamInfo: {
			tr.info = data;
			this.sendNotification(completeAction, tr);

			break;
		}
		case AddBook: {
			tr.info = data;
			this.sendNotification(completeAction, tr);

			break;
		}
		case ExamComment: {
			tr.info = data;
			this.sendNotification(completeAction, tr);

			break;
		}
		case AddExam: {
			tr.info = data;
			this.sendNotification(completeAction, tr);

			break;
		}

		}

	}

	@Override
	protected void doRequest(TaskResult taskResult) {
		// Runs the base doRequest first, then one builder per kind.
		super.doRequest(taskResult);
		switch (commentType) {
		case BookComment:
			requestBookComments(taskResult);
			break;
		case ExamInfo:
			requestExamInfo(taskResult);
			break;
		case AddBook:
			postBookComment(taskResult);
			break;
		case ExamComment:
			requestExamComments(taskResult);
			break;
		case AddExam:
			postExamComment(taskResult);
			break;
		}
	}

	private void requestExamComments(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		// The cast needs a CommentRequest in extra. targetId is sent as exam_info_id, together
		// with the paging fields.
		CommentListProxy.CommentRequest request = (CommentListProxy.CommentRequest) taskResult.extra;
		params.put("exam_info_id", String.valueOf(request.targetId));
		params.put("page", String.valueOf(request.page));
		params.put("count", String.valueOf(request.count));
		startRequest(StringUtil.getUrl("exam", "get_exam_comment"),
				params);

	}

	private void requestBookComments(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		// Same as the exam list, but targetId goes out as book_id to book/get_book_comment.
		CommentListProxy.CommentRequest request = (CommentListProxy.CommentRequest) taskResult.extra;
		params.put("book_id", String.valueOf(request.targetId));
		params.put("page", String.valueOf(request.page));
		params.put("count", String.valueOf(request.count));
		startRequest(StringUtil.getUrl("book", "get_book_comment"),
				params);
	}

	private void requestExamInfo(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		// targetId is sent as exam_id together with examCat; page and count are not used.
		CommentListProxy.CommentRequest request = (CommentListProxy.CommentRequest) taskResult.extra;
		params.put("exam_id", String.valueOf(request.targetId));
		params.put("exam_cat", String.valueOf(request.examCat));
		startRequest(StringUtil.getUrl("exam", "get_exam_info"),
				params);
	}

	/**
	 * 发表考试评论
	 * 
	 * @param taskResult
	 */
	private void postExamComment(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		// Posts targetId as exam_info_id with rid and comment to exam/add_exam_comment.
		CommentListProxy.CommentRequest request = (CommentListProxy.CommentRequest) taskResult.extra;
		params.put("exam_info_id", String.valueOf(request.targetId));
		params.put("rid", String.valueOf(request.rid));
		params.put("comment", String.valueOf(request.comment));
		startRequest(StringUtil.getUrl("exam", "add_exam_comment"),
				params);
	}

	/**
	 * 发表图书评论
	 * 
	 * @param taskResult
	 */
	private void postBookComment(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		// Same fields as the exam post, but targetId is sent as book_id to book/add_book_comment.
		CommentListProxy.CommentRequest request = (CommentListProxy.CommentRequest) taskResult.extra;
		params.put("book_id", String.valueOf(request.targetId));
		params.put("rid", String.valueOf(request.rid));
		params.put("comment", String.valueOf(request.comment));
		startRequest(StringUtil.getUrl("book", "add_book_comment"),
				params);
	}

	/**
	 * AddView is set only by addView; the other five kinds each map to one builder in doRequest.
	 */
	public enum CommentType {
		BookComment, ExamInfo, AddBook, ExamComment, AddExam,AddView
	}
}
