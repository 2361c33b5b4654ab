/*
 * Fetches one page of books from the book/get_book endpoint and publishes the parsed list. execute
 * records the TaskResult as the current request and passes it to BaseDataProxy.execute, while
 * doRequest builds the page, category and count parameters from a BookListRequest. On success the
 * raw response is cached to a file, parsed into Event objects, stored in taskResult.info and
 * announced with getWorkCompleteEvent. A failed or cancelled result announces getWorkFailedEvent
 * instead.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.Event;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

import java.util.List;

/**
 * 获取作品列表数据
 */
public class WorkSetProxy extends BaseDataProxy {

	public static final String proxyName = "WorkSetProxy";
	public static final String getWorkFailedEvent = "get_work_falied";
	public static final String getWorkCompleteEvent = "get_work_complete";
	
	public WorkSetProxy() {
		super(proxyName);
	}
	
	public void execute(TaskResult taskResult) {
		super.setRequest(taskResult);
		super.execute(taskResult);
	}
	
	@Override
	protected void onResult(TaskResult taskResult, ResultType result, String text) {
		super.onResult(taskResult, result, text);
		switch (result) {
		case Fail:
		case Cancel:
			sendNotification(getWorkFailedEvent, taskResult);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSuccess(TaskResult taskResult, String url, String data) {
		Logger.getInstance().log("WorkSetProxy data 37 = " + data);
		// A null response skips the cache write but is still passed to parseEvents below.
		if (data != null) {
			FileCache.save("work_set_book.dat", data);
		}
		WorkSetResult list = new WorkSetResult();
		list.workSetList = FileCache.parseEvents(data);
		Logger.getInstance().log("44 list.workSetList.size() = " + list.workSetList.size());
        taskResult.info = list; 
        sendNotification(getWorkCompleteEvent, taskResult);
	}
	

	@Override
	protected void doRequest(TaskResult taskResult) {
		super.doRequest(taskResult);
		requestBookList(taskResult);		
	}
	
	private void requestBookList(TaskResult taskResult) {
		RequestParams params = new RequestParams();
		// extra must be a BookListRequest; a null bookCatId goes through String.valueOf and is
		// sent as the text "null".
		BookListRequest requestInfo = (BookListRequest) taskResult.extra;
		params.put("page", String.valueOf(requestInfo.page));
		params.put("book_cat_id", String.valueOf(requestInfo.bookCatId));
		params.put("count", String.valueOf(requestInfo.count));
		String url = StringUtil.getUrl("book", "get_book");
		super.startRequest(url, params);
	}
	
	public static class WorkSetResult {
		public List<Event> workSetList;
	}
	
	public static class BookListRequest {
		public int page;
		public int count;
		public String bookCatId;
	}
}
