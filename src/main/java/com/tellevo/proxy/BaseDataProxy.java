/*
 * Base for proxies whose replies come wrapped as {"s":...,"i":...}. A subclass stores its task
 * with setRequest and calls execute, which runs its doRequest override to start the HTTP request.
 * When the reply arrives, onResult unwraps it and calls onSuccess with "i", or calls onRefused and
 * then sends NET_INFO_ACTION. A failed request or unparseable text instead sends NET_ERROR_ACTION,
 * and other result types are ignored.
 */
package com.tellevo.proxy;

import com.tellevo.handler.NetErrorHandler;
import com.tellevo.handler.NetInfoHandler;
import com.tellevo.model.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据代理的基类：保存任务，发起请求，拆开服务器的回应 {"s":"true"|"false","i":内容}
 */
public class BaseDataProxy extends NetTextProxy {

	public BaseDataProxy(String proxyName) {
		super(proxyName);
	}

	/** 发起请求，先要 setRequest */
	public void execute(TaskResult request) {
		doRequest(request);
	}

	/** 子类在这里组织参数并调用 startRequest */
	protected void doRequest(TaskResult request) {
	}

	/** 请求成功，data 是回应里的 "i" */
	protected void onSuccess(TaskResult request, String url, String data) {
	}

	/** 服务器拒绝了请求（"s" 不是 "true"）；随后 NET_INFO_ACTION 显示它的消息 */
	protected void onRefused(TaskResult request) {
	}

	@Override
	protected void onResult(TaskResult request, ResultType type, String content) {
		switch (type) {
		case Normal:
			try {
				JSONObject reply = new JSONObject(content);
				// A missing "s" or "i" throws JSONException and is reported like a network error.
				if (reply.getString("s").equals("true")) {
					onSuccess(request, null, reply.getString("i"));
				} else {
					// Set before onRefused and NET_INFO_ACTION so both see the server's text.
					setMessage(reply.getString("i"));
					onRefused(request);
					sendNotification(NetInfoHandler.NET_INFO_ACTION, request);
				}
			} catch (JSONException e) {
				sendNotification(NetErrorHandler.NET_ERROR_ACTION, request);
			}
			break;
		case Fail:
			sendNotification(NetErrorHandler.NET_ERROR_ACTION, request);
			break;
		default:
			break;
		}
	}
}
