/*
 * Each public method stores its task and runs the base request flow. doRequest reads the step from
 * getData() to choose the endpoint and parameters, so the step must be set before the call.
 * onResult resets succeeded, lets the base unwrap the reply, then sends STEP_FAILED for a normal
 * reply that never reached onSuccess. Only registerType1 changes registerType, which getType()
 * returns until the next send-code call.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;
import com.tellevo.model.Work;
import com.tellevo.parser.FileCache;
import com.tellevo.parser.StringUtil;

/**
 * 注册和找回密码的各步，步骤是处理器给的类型（getData()）：
 * "1"/"21" 发验证码（extra 是 RegisterRequest），"2" 核对验证码（extra 是验证码），
 * "4" 提交资料（extra 是 RequestParams；带 pass 或 uid 时注册新账号并登录，不带时修改当前用户的资料），
 * "5" 设新密码（extra 是新密码）。手机号取自 AppConfig.userSession。
 * 每步成功发 STEP_COMPLETE；服务器拒绝时再发 STEP_FAILED，提示在 getMessage()。
 */
public class RegisterProxy extends BaseDataProxy {

	public static final String proxyName = "RegisterProxy";
	public static final String STEP_COMPLETE = "register_step_complete";
	public static final String STEP_FAILED = "register_step_failed";

	/** 注册，或找回密码 */
	public enum RegisterType {
		Register, ForgetPass
	}

	/** 发验证码：account 手机号，type "0" 注册、"1" 找回密码 */
	public static class RegisterRequest {
		public String account;
		public String type;
	}

	private RegisterType registerType = RegisterType.Register;
	/** 这次回应是否成功 */
	private boolean succeeded;

	public RegisterProxy() {
		super(proxyName);
	}

	/** 最近一次发验证码时定下的流程 */
	public RegisterType getType() {
		return registerType;
	}

	public void registerType1(TaskResult task) {
		RegisterRequest request = (RegisterRequest) task.extra;
		// Only type "1" means recovery; any other value, null included, means registration.
		registerType = "1".equals(request.type) ? RegisterType.ForgetPass : RegisterType.Register;
		setRequest(task);
		execute(task);
	}

	public void registerType2(TaskResult task) {
		setRequest(task);
		execute(task);
	}

	public void registerType4(TaskResult task) {
		setRequest(task);
		execute(task);
	}

	public void registerType5(TaskResult task) {
		setRequest(task);
		execute(task);
	}

	@Override
	protected void doRequest(TaskResult task) {
		String step = (String) getData();
		RequestParams params = new RequestParams();
		// Steps "1" and "21" hit the same endpoint; an unknown step sends no request at all.
		if (step.equals("1") || step.equals("21")) {
			RegisterRequest request = (RegisterRequest) task.extra;
			params.put("mobile", request.account);
			params.put("type", request.type);
			startRequest(StringUtil.getUrl("user", "send_code"), params);
		} else if (step.equals("2")) {
			params.put("mobile", AppConfig.userSession.getMobile());
			params.put("code", (String) task.extra);
			startRequest(StringUtil.getUrl("user", "check_code"), params);
		} else if (step.equals("4")) {
			params = (RequestParams) task.extra;
			// Params holding "pass" go to user/register; params with neither key go to
			// user/change_info.
			boolean register = params.has("pass") || params.has("uid");
			startRequest(StringUtil.getUrl("user", register ? "register" : "change_info"), params);
		} else if (step.equals("5")) {
			params.put("mobile", AppConfig.userSession.getMobile());
			params.put("pass", (String) task.extra);
			startRequest(StringUtil.getUrl("user", "reset_pass"), params);
		}
	}

	@Override
	protected void onResult(TaskResult task, ResultType type, String content) {
		// Reset on every reply so that a success from an earlier step cannot hide a failure in
		// this one. A refusal gets onRefused and NET_INFO_ACTION from the base, leaves the flag
		// false, and STEP_FAILED follows. Unparseable text gets NET_ERROR_ACTION and then
		// STEP_FAILED.
		succeeded = false;
		super.onResult(task, type, content);
		// Fail results get only the base's NET_ERROR_ACTION.
		if (type == ResultType.Normal && !succeeded) {
			sendNotification(STEP_FAILED, task);
		}
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		succeeded = true;
		String step = (String) getData();
		if (step.equals("4")) {
			// 注册和修改资料都回应自己的资料和令牌：注册后就是登录状态
			Work user = FileCache.deserialize(data);
			AppConfig.loginState.user = user;
			AppConfig.userSession.login(user.id, user.description, user.name);
		} else if (step.equals("5")) {
			// The stored password changes only after the server accepts the reset.
			AppConfig.userSession.setPassword((String) task.extra);
		}
		sendNotification(STEP_COMPLETE, task);
	}
}
