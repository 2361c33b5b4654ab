/*
 * Fetches a page of received messages around an anchor id and parses the reply's "i" array into
 * Message objects. loadNews stores the task and runs doRequest, which sends the anchor and the
 * fixed page size. onResult lets the base unwrap the reply, then sends NEWS_LOAD_FAILED for a
 * non-normal result or an error reply. onSuccess sends NEWS_LOAD_FAILED itself if parsing fails.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.Message;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 收到的消息（user/get_news）。extra 是锚点消息 id（Long）：0 最新一页，正数比它新的，负数比它的绝对值旧的；
 * 成功发 NEWS_LOADED，info 是 ArrayList<Message>。未读数的事件 STUDIO_UNREAD_EVENT 的 info 是 Integer
 */
public class StudioProxy extends BaseDataProxy {
	public static final String proxyName = "StudioProxy";
	public static final String STUDIO_UNREAD_EVENT = "studio_unread";
	public static final String NEWS_LOADED = "news_loaded";
	public static final String NEWS_LOAD_FAILED = "news_load_failed";

	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	public StudioProxy() {
		super(proxyName);
	}

	public void loadNews(TaskResult task) {
		setRequest(task);
		execute(task);
	}

	@Override
	protected void doRequest(TaskResult task) {
		RequestParams params = new RequestParams();
		// A Long of -25 is sent as "-25", asking for messages older than 25.
		params.put("news_id", String.valueOf(task.extra));
		params.put("count", String.valueOf(PAGE_SIZE));
		startRequest(StringUtil.getUrl("user", "get_news"), params);
	}

	@Override
	protected void onResult(TaskResult task, ResultType type, String content) {
		super.onResult(task, type, content);
		// A refused reply gets NET_INFO_ACTION from the base and then this failure, and non-JSON
		// text gets NET_ERROR_ACTION and then this failure. An accepted reply whose "i" fails to
		// parse is reported once, from onSuccess, since its "s" is not "false".
		if (type != ResultType.Normal || StringUtil.isErrorResponse(content)) {
			sendNotification(NEWS_LOAD_FAILED, task);
		}
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		ArrayList<Message> list = new ArrayList<Message>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Message m = new Message();
				// msg_id goes into timestamp; a missing key or a wrong type in any row fails the
				// whole page.
				m.timestamp = o.getLong("msg_id");
				m.userId = o.getInt("user_id");
				m.nickName = o.getString("user_name");
				m.sex = o.getString("sex");
				// The "*" in the path is replaced with "64", so "a_*.jpg" becomes "a_64.jpg".
				m.avatarPath = o.getString("avatar_path").replace("*", "64");
				m.content = o.getString("content");
				m.time = o.getInt("time");
				m.read = o.getInt("read") == 1;
				list.add(m);
			}
		} catch (JSONException e) {
			sendNotification(NEWS_LOAD_FAILED, task);
			return;
		}
		task.info = list;
		sendNotification(NEWS_LOADED, task);
	}
}
