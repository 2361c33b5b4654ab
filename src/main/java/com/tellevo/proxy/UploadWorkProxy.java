/*
 * Sends a work upload to upload/upload_work and relays the outcome. uploadWork stores the task and
 * runs the base flow; the base unwraps the reply, and onResult then adds UPLOAD_FAILED_EVENT for a
 * failed request or an error reply.
 */
package com.tellevo.proxy;

import com.loopj.android.http.RequestParams;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

/**
 * 上传作品：extra 是 RequestParams（qqfile、work_type、work_desc）。成功发 UPLOAD_SUCCESS_EVENT（info 是服务器返回的作品），
 * 网络出错或服务器拒绝发 UPLOAD_FAILED_EVENT
 */
public class UploadWorkProxy extends BaseDataProxy {

	public static final String proxyName = "UploadWorkProxy";
	public static final String UPLOAD_SUCCESS_EVENT = "upload_work_success";
	public static final String UPLOAD_FAILED_EVENT = "upload_work_failed";

	public UploadWorkProxy() {
		super(proxyName);
	}

	public void uploadWork(TaskResult task) {
		setRequest(task);
		execute(task);
	}

	@Override
	protected void doRequest(TaskResult task) {
		startRequest(StringUtil.getUrl("upload", "upload_work"), (RequestParams) task.extra);
	}

	@Override
	protected void onResult(TaskResult task, ResultType type, String content) {
		super.onResult(task, type, content);
		// A refusal gives NET_INFO_ACTION and then the failed event. Non-JSON text gives
		// NET_ERROR_ACTION and then the failed event. Other result types send neither.
		if (type == ResultType.Fail || (type == ResultType.Normal && StringUtil.isErrorResponse(content))) {
			sendNotification(UPLOAD_FAILED_EVENT, task);
		}
	}

	@Override
	protected void onSuccess(TaskResult task, String url, String data) {
		// info is the raw "i" text.
		task.info = data;
		sendNotification(UPLOAD_SUCCESS_EVENT, task);
	}
}
