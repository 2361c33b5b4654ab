/*
 * Fetches school locations, the schools in one location, or exams, and sends the raw response text
 * in a notification. Each load method stores a QueryType in the single type field, registers the
 * task and calls execute. doRequest picks the endpoint from type, and onSuccess stores the data in
 * task.info and sends COMPLETE_EVENT. A Fail or Cancel result sends FAILED_EVENT. Because all
 * three loads share the type field, it holds whichever load was called last.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

public class QuestionProxy extends BaseDataProxy {
	public static final String PROXY_NAME = "QuestionProxy";
	public static final String FAILED_EVENT = "get_question_failed";
	public static final String COMPLETE_EVENT = "get_question_complete";

	public enum QueryType {
		City, University, Examination
	}

	private QueryType type;

	public QuestionProxy() {
		super(PROXY_NAME);
	}

	/** 获取考试 */
	public void loadExamination(TaskResult task) {
		// Set before sending, since doRequest and onSuccess switch on it.
		this.type = QueryType.Examination;

		this.setRequest(task);
		this.execute(task);
	}

	/** 获取城市 */
	public void loadCity(TaskResult task) {
		this.type = QueryType.City;

		this.setRequest(task);
		this.execute(task);
	}

	/** 获取学校 */
	public void loadUniversity(TaskResult task) {
		this.type = QueryType.University;

		this.setRequest(task);
		this.execute(task);
	}

	@Override
	protected void onResult(TaskResult task, ResultType resultType, String str) {
		super.onResult(task, resultType, str);
		// Normal sends nothing here; success is notified from onSuccess.
		switch (resultType) {
		// Fail and Cancel both send FAILED_EVENT, so listeners cannot tell them apart.
		case Fail:
		case Cancel:
			sendNotification(FAILED_EVENT, task);
			break;

		}
	}

	@Override
	protected void onSuccess(TaskResult task, String header, String data) {
		super.onSuccess(task, header, data);
		// Every branch stores the unparsed data in task.info; only University also logs it.
		switch (type) {
		case City:
			task.info = data;
			sendNotification(COMPLETE_EVENT, task);
			break;
		case University:
			Logger.getInstance().debug(" question 72 = " + data);
			task.info = data;
			sendNotification(COMPLETE_EVENT, task);
			break;
		case Examination:
			task.info = data;
			sendNotification(COMPLETE_EVENT, task);
			break;
		}// switch
	}// onSuccess

	@Override
	protected void doRequest(TaskResult task) {
		super.doRequest(task);
		// type stays null until a load method runs, and switching on a null enum throws
		// NullPointerException.
		switch (type) {
		case City:
			this.requestSchoolLocations(task);
			break;
		case University:
			this.requestSchools(task);
			break;
		case Examination:
			this.requestLocationExams(task);
			break;
		}
	}

	/**
	 * Sends empty params and does not read task.
	 */
	private void requestSchoolLocations(TaskResult task) {
		String mod = "exam", act = "get_school_location";
		RequestParams params = new RequestParams();

		startRequest(StringUtil.getUrl(mod, act), params);
	}

	/**
	 * Reads task.extra as an ExamQuery: another type throws ClassCastException, and a null extra
	 * throws NullPointerException at query.name.
	 */
	private void requestSchools(TaskResult task) {
		String mod = "exam", act = "get_school";
		RequestParams params = new RequestParams();
		Logger.getInstance().debug("115 = " + task.extra);
		// The query's name is the location id; String.valueOf turns a null one into the text "null".
		ExamQuery query = (ExamQuery) task.extra;
		params.put("location_id", String.valueOf(query.name));
		params.put("page", String.valueOf(query.page));
		params.put("count", String.valueOf(query.count));
		startRequest(StringUtil.getUrl(mod, act), params);

	}

	private void requestLocationExams(TaskResult task) {
		String mod = "exam", act = "get_location_exam";
		RequestParams params = new RequestParams();

		// Uses the same ExamQuery cast, but name is not sent here.
		ExamQuery query = (ExamQuery) task.extra;
		params.put("count", String.valueOf(query.count));
		params.put("page", String.valueOf(query.page));

		startRequest(StringUtil.getUrl(mod, act), params);
	}

	/**
	 * Exams send page and count; schools also send name as the location id.
	 */
	public static class ExamQuery {
		public int page;
		public int count;
		public String name;
	}

	/** 获取类型参数 */
	public QueryType getType() {
		// Returns the type of the most recent load, or null before any load.
		return type;
	}

}
