/*
 * Uploads environment images, authorization images and activity works as RequestParams, and
 * deletes an environment entry. Each entry point sets mode and, except deletion, the params field,
 * then stores the task and calls execute. doRequest dispatches on mode to one send method per
 * endpoint. Replies end in UPLOAD_COMPLETE_ACTION or UPLOAD_FAILURE_ACTION, and Ent refusals are
 * handled apart from the base.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;
import com.tellevo.parser.ToastUtils;
import com.tellevo.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageProxy extends BaseDataProxy{

	/**
	 * Env, Approv and Ent send the stored params to upload endpoints; DeleteEnv builds its own
	 * from the task's extra.
	 */
	private enum Mode {Env, DeleteEnv, Approv,Ent}

	/**
	 * mode and params are shared by all calls, so when a reply arrives they describe the latest
	 * request.
	 */
	private Mode mode;
	private RequestParams params;

	public static final String PROXY_NAME = "UploadImageProxy";
	public static final String UPLOAD_FAILURE_ACTION = "upload_img_failure";
	public static final String UPLOAD_COMPLETE_ACTION = "upload_img_complete";
	public static final String UPLOAD_ED_COMPLETE_ACTION = "upload_ed_completeed";

    public UploadImageProxy() {
		super(PROXY_NAME);
	}

	public void uploadEnv(TaskResult request) {
		mode = Mode.Env;
		this.params = (RequestParams) request.extra;
		super.setRequest(request);
		// Mode and params must be set before execute, because doRequest switches on mode
		// and the send methods read params.
		super.execute(request);
	}

	public void uploadAuth(TaskResult request) {
		mode = Mode.Approv;
		this.params = (RequestParams) request.extra;
		super.setRequest(request);
		super.execute(request);
	}

	public void deleteEnv(TaskResult request) {
		// Params are not updated here. sendDeleteEnv builds its own from the body, so the previous
		// upload's params stay in the field.
		mode = Mode.DeleteEnv;
		super.setRequest(request);
		super.execute(request);
	}



	@Override
	protected void onResult(TaskResult request, ResultType type, String content) {
		Logger.getInstance().log("UploadImage 35 data = " + content);
		switch (type) {
			case Fail:
				// The base then also sends NET_ERROR_ACTION, so listeners get both notifications.
				this.sendNotification(UPLOAD_FAILURE_ACTION, request);
				break;
		// For Env, Approv and DeleteEnv, and for an accepted Ent reply, the base splits the reply;
		// a refusal then sends UPLOAD_FAILURE_ACTION through onRefused, followed by
		// NET_INFO_ACTION.
		case Normal:
			// Only Ent inspects a normal reply. When "s" is "false", it sends the ed-complete
			// action, shows "i" as a toast and returns without the base handling. A missing key or
			// bad JSON only prints the trace and falls through.
			switch (mode) {
			case Ent:
				try {
					JSONObject result = new JSONObject(content);
					boolean s = result.getString("s").equals("false");
					if(s){
						sendNotification(UPLOAD_ED_COMPLETE_ACTION,request);
						String m = result.getString("i");
						ToastUtils.show(AppConfig.APP_CONTEXT, m);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
		}
		// Also reached after a Fail result, once the failure action has been sent.
		super.onResult(request, type, content);
	}

	@Override
	protected void onRefused(TaskResult request) {
		// 被拒绝的上传也走界面失败的分支，关掉它的进度框
		this.sendNotification(UPLOAD_FAILURE_ACTION, request);
	}

	@Override
	protected void onSuccess(TaskResult request, String url, String data) {
		Logger.getInstance().log("UploadImage 51 data = " + data);
		switch (mode) {
			// Ent and DeleteEnv do not store the reply in request.info.
			case Ent:
			case DeleteEnv:
				this.sendNotification(UPLOAD_COMPLETE_ACTION, request);
				break;
			case Env:
			case Approv:
				Logger.getInstance().log("UploadImage 73 data = " + data);
				// Env and Approv hand the raw "i" text to the listener.
				request.info = data;
				this.sendNotification(UPLOAD_COMPLETE_ACTION, request);
				break;

		}
	}

	/**
	 * Each mode maps to one endpoint: upload_env, del_env, upload_auth or upload_activityWork.
	 */
	@Override
	protected void doRequest(TaskResult request) {
		switch (mode) {
			case Env:
				this.sendEnv(request);
				break;
			case DeleteEnv:
				this.sendDeleteEnv(request);
				break;
			case Approv:
				this.sendAuth(request);
				break;
			case Ent:
				this.sendActivityWork(request);
				break;
		}
	}

	/**
	 * Sends the params stored by startActivityUpload.
	 */
	private void sendActivityWork(TaskResult request){
		String url = StringUtil.getUrl("upload","upload_activityWork");
		this.startRequest(url, this.params);
	}

	/**
	 * Sends the params stored by uploadAuth.
	 */
	private void sendAuth(TaskResult request) {
		String url = StringUtil.getUrl("upload","upload_auth");
		this.startRequest(url, this.params);
	}

	private void sendDeleteEnv(TaskResult request) {
		RequestParams params = new RequestParams();
		String url = StringUtil.getUrl("user","del_env");
		// A null body is sent as the text "null".
		params.put("env", String.valueOf(request.extra));

		this.startRequest(url, params);
	}

	/**
	 * Sends the params stored by uploadEnv.
	 */
	private void sendEnv(TaskResult request) {
		String url = StringUtil.getUrl("upload","upload_env");
		this.startRequest(url, this.params);
	}

	/**
	 * Ent is the only mode whose refusal skips the base: it sends UPLOAD_ED_COMPLETE_ACTION and
	 * shows a toast instead of the failure action.
	 */
	public void startActivityUpload(TaskResult request) {
		mode = Mode.Ent;
		this.params = (RequestParams) request.extra;
		super.setRequest(request);
		super.execute(request);
	}

}
