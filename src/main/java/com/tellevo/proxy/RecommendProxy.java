/*
 * Loads recommended studios, recommended teachers or authenticated studios. It parses each reply
 * with FileCache.parse into task.info and sends COMPLETE_EVENT, or FAILED_EVENT on a Fail or
 * Cancel result. Every load sets mode before sending, and onSuccess chooses its branch from mode.
 * The studio and teacher loads go through execute and doRequest, while loadAuthStudios builds its
 * own params and calls startRequest directly. All three read a RecommendQuery from task.extra.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

/** 推荐proxy */
public class RecommendProxy extends BaseDataProxy {
	public static final String PROXY_NAME = "RecommentProxy";
	public static final String FAILED_EVENT = "get_recomment_failed";
	public static final String COMPLETE_EVENT = "get_recomment_complete";

	/**
	 * 0 means no load yet, 1 studios, 2 teachers and 3 authenticated studios; onSuccess switches
	 * on it.
	 */
	private int mode = 0;

	public RecommendProxy() {
		super(PROXY_NAME);
	}

	/** 获取推荐工作室 */
	public void loadRecommendStudios(TaskResult task) {
		mode = 1;

		this.setRequest(task);
		this.execute(task);
	}

	/** 获取推荐老师 */
	public void loadRecommendTeachers(TaskResult task) {
		mode = 2;

		this.setRequest(task);
		this.execute(task);
	}

	@Override
	protected void onResult(TaskResult task, ResultType result, String content) {
		super.onResult(task, result, content);
		// Normal results send nothing here; COMPLETE_EVENT comes from onSuccess.
		switch (result) {
		case Fail:
		case Cancel:
			sendNotification(FAILED_EVENT, task);
			break;

		}
	}

	@Override
	protected void onSuccess(TaskResult task, String header, String data) {
		super.onSuccess(task, header, data);
		Logger.getInstance().debug("RecommentProxy 58 data = " + data);
		// mode 0 matches no case, so a success before any load sends no event.
		switch (mode) {
		case 1:
			task.info = FileCache.parse(data);
			sendNotification(COMPLETE_EVENT, task);
			break;
		case 2:
			task.info = FileCache.parse(data);
			sendNotification(COMPLETE_EVENT, task);
			break;
		case 3:// 获取认证工作室
			task.info = FileCache.parse(data);
			sendNotification(COMPLETE_EVENT, task);
			break;
		}// switch
	}

	@Override
	protected void doRequest(TaskResult task) {
		super.doRequest(task);

		// There is no case for 3 or 0; authenticated studios are requested in loadAuthStudios
		// instead.
		switch (mode) {
		case 1:
			this.requestStudios(task);
			break;
		case 2:
			this.requestTeachers(task);
			break;

		}
	}

	private void requestStudios(TaskResult task) {
		String mod = "system", act = "push_recommendStudio";
		RecommendQuery query = (RecommendQuery) task.extra;
		RequestParams params = new RequestParams();

		params.put("page", String.valueOf(query.page));
		// userId defaults to 0 when unset, and is then sent as "0".
		params.put("user_id", String.valueOf(query.userId));

		startRequest(StringUtil.getUrl(mod, act), params);
	}

	private void requestTeachers(TaskResult task) {
		String mod = "system", act = "push_recommendTeacher";
		RecommendQuery query = (RecommendQuery) task.extra;
		RequestParams params = new RequestParams();
		// 页数
		params.put("page", String.valueOf(query.page));
		// 地理位置，标识
		if (null != query.location && !query.location.equals("")) {
			params.put("location", String.valueOf(query.location));
		}

		startRequest(StringUtil.getUrl(mod, act), params);
	}

	public void loadAuthStudios(TaskResult task) {
		// mode is set before the request so onSuccess chooses the right branch; this load calls
		// startRequest directly instead of execute.
		this.mode = 3;
		this.setRequest(task);
		RecommendQuery query = (RecommendQuery) task.extra;
		RequestParams params = new RequestParams();
		// Only page is sent; location and userId are ignored for this endpoint.
		params.put("page", String.valueOf(query.page));
		startRequest(StringUtil.getUrl("system", "get_authStudio"), params);
	}

	public static class RecommendQuery {
		public String location;
		public int userId;
		public int page;
	}
}
