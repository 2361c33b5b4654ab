package com.tellevo.proxy;

import com.a.a.a.ak;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

/**
 * type is one field shared by all loads, so it decides the request and the result handling for
 * whichever load set it last.
 */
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
		// Set before sending, since onRequest and onParseEnd switch on it.
		this.type = QueryType.Examination;

		this.setRequest(task);
		this.sendRequest(task);
	}

	/** 获取城市 */
	public void loadCity(TaskResult task) {
		this.type = QueryType.City;

		this.setRequest(task);
		this.sendRequest(task);
	}

	/** 获取学校 */
	public void loadUniversity(TaskResult task) {
		this.type = QueryType.University;

		this.setRequest(task);
		this.sendRequest(task);
	}

	@Override
	protected void onResult(TaskResult task, ResultType resultType, String str) {
		super.onResult(task, resultType, str);
		// Normal sends nothing here; success is notified from onParseEnd.
		switch (resultType) {
		case Fail:
		case Cancel:
			sendNotification(FAILED_EVENT, task);
			break;

		}
	}

	@Override
	protected void onParseEnd(TaskResult task, String header, String data) {
		super.onParseEnd(task, header, data);
		// All three kinds store the raw data string in task.info without parsing it.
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
	}// onParseEnd

	@Override
	protected void onRequest(TaskResult task) {
		super.onRequest(task);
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

	private void requestSchoolLocations(TaskResult task) {
		// The location list needs no parameters.
		String mod = "exam", act = "get_school_location";
		ak params = new ak();

		startRequest(StringUtil.buildUrl(mod, act), params);
	}

	private void requestSchools(TaskResult task) {
		String mod = "exam", act = "get_school";
		ak params = new ak();
		Logger.getInstance().debug("115 = " + task.extra);
		// String.valueOf turns a null extra into the text "null".
		params.a("location_id", String.valueOf(task.extra));
		startRequest(StringUtil.buildUrl(mod, act), params);

	}

	private void requestLocationExams(TaskResult task) {
		String mod = "exam", act = "get_location_exam";
		ak params = new ak();

		// task.extra must be an ExamQuery here, or the cast throws ClassCastException.
		ExamQuery query = (ExamQuery) task.extra;
		params.a("count", String.valueOf(query.count));
		params.a("page", String.valueOf(query.page));

		startRequest(StringUtil.buildUrl(mod, act), params);
	}

	/**
	 * Only page and count are sent; name is not read in this class.
	 */
	public static class ExamQuery {
		public int page;
		public int count;
		public String name;
	}

	/** 获取类型参数 */
	public QueryType getType() {
		return type;
	}

}
