/*
 * Posts form parameters to a URL through one AsyncHttpClient per instance and passes the text
 * reply to the overridable onProgress and onResult hooks, with no caching. startRequest records
 * url and params, cancels a still-active earlier request, builds the client once with the shared
 * app cookie store, and posts with a fresh NetTextProxyCallback carrying the current request task.
 * refresh replays the last recorded url and params.
 */
package com.tellevo.proxy;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tellevo.AppConfig;
import com.tellevo.model.TaskResult;

import org.apache.http.Header;

/**
 * 网络文本代理，没有缓存功能 提供了循环使用和请求的能力（重载refresh即可）
 */
public class NetTextProxy extends ProxyRequest implements Refreshable {
	/**
	 * These callbacks do nothing; NetTextProxyCallback overrides them. active starts true and is
	 * cleared once the request ends, and cancelRequest checks it.
	 */
	class BaseResponseCallback extends TextHttpResponseHandler {
		public TaskResult task;
		public boolean active = true;

		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final String string, final Throwable t) {

		}

		@Override
		public void onSuccess(final int statusCode, final Header[] headers,
				final String string) {

		}

	}

	private AsyncHttpClient client = null;

	private BaseResponseCallback handler = null;

	/**
	 * Kept after the request ends, so a non-null handle alone does not mean a request is running.
	 */
	private RequestHandle requestHandle = null;
	private String url;
	private RequestParams params;

	/**
	 * 
	 * @param proxyName
	 *            代理名称
	 */
	public NetTextProxy(final String proxyName) {
		super(proxyName);
	}

	/**
	 * 开始获取
	 */
	public void startRequest(String url, RequestParams params) {
		this.url = url;
		this.params = params;
		/** 停止之前请求 */
		cancelRequest();
		if (null == client) {
			client = new AsyncHttpClient();
			client.setCookieStore(AppConfig.COOKIE_STORE);
			// A cancelled request is aborted on another thread; without keep-alive its
			// connection can't be the one the next request is already using.
			client.addHeader("Connection", "close");
		}

		// Each request gets its own callback, so clearing active on an earlier one never affects
		// this request.
		handler = new NetTextProxyCallback(this);
		handler.active = true;
		/** 设置回应 */
		handler.task = this.getRequest();

		// 开始异步线程
		requestHandle = client.post(url, params, handler);
	}

	/** 停止获取 */
	public void cancelRequest() {
		// 停止之前请求
		if (null != requestHandle) {
			if (handler.active) {
				requestHandle.cancel(true);
			}
		}
	}

	protected void onProgress(final int current, final int total) {

	}

	/** 在此可以自定义网络结果 */
	protected void onResult(TaskResult task, ResultType result, String content) {

	}

	/**
	 * Refreshable implementation
	 */
	@Override
	public void refresh() {
		// Before the first startRequest, url and params are still null.
		startRequest(url, params);
	}

	protected enum ResultType {
		Normal, Fail, Cancel
	}
}
