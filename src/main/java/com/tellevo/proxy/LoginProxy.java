/*
 * Sends login parameters to user/login and reports the outcome with LOGIN_RESULT, with info TRUE
 * on success. Both entry points do the same thing; the type read from getData() only changes how
 * replies are handled. For type "2", a refusal becomes LOGIN_RESULT with info FALSE instead of the
 * base's message. On success the reply's "i" is deserialized into a Work, stored as the logged-in
 * user and passed to the session.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;
import com.tellevo.model.Work;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：类型 "1" 手机号和密码，类型 "2" 第三方平台的 uid
 */
public class LoginProxy extends BaseDataProxy {

	public static final String proxyName = "LoginProxy";
	public static final String LOGIN_RESULT = "login_result";

	public LoginProxy() {
		super(proxyName);
	}

	public void loginType1(TaskResult task) {
		setRequest(task);
		execute(task);
	}

	public void loginType2(TaskResult task) {
		setRequest(task);
		execute(task);
	}

	@Override
	protected void doRequest(TaskResult task) {
		startRequest(StringUtil.getUrl("user", "login"), (RequestParams) task.extra);
	}

	@Override
	protected void onResult(TaskResult task, ResultType type, String content) {
		// 平台账号没有注册过：不提示，交给界面去注册
		if (type == ResultType.Normal && "2".equals(getData())) {
			// Unparseable text or a missing "s" falls through to the base, which sends
			// NET_ERROR_ACTION.
			try {
				if (new JSONObject(content).getString("s").equals("false")) {
					task.info = Boolean.FALSE;
					sendNotification(LOGIN_RESULT, task);
					// Returning here skips the base handling, so no NET_INFO_ACTION message is
					// shown.
					return;
				}
			} catch (JSONException e) {
				// 交给基类
			}
		}
		super.onResult(task, type, content);
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		Work user = FileCache.deserialize(data);
		AppConfig.loginState.user = user;
		// The session gets id, description and name from the deserialized object.
		AppConfig.userSession.login(user.id, user.description, user.name);
		task.info = Boolean.TRUE;
		sendNotification(LOGIN_RESULT, task);
	}
}
