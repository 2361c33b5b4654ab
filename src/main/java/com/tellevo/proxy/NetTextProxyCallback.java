/*
 * Turns the async client's byte-level callbacks into onProgress and onResult calls on the owning
 * NetTextProxy. It clears active when a request ends so that cancelRequest leaves that request
 * alone.
 */
package com.tellevo.proxy;

import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

import org.apache.http.Header;

class NetTextProxyCallback extends NetTextProxy.BaseResponseCallback {
	final NetTextProxy proxy;

	NetTextProxyCallback(final NetTextProxy proxy) {
		// BaseResponseCallback is an inner class, so it needs an enclosing NetTextProxy instance.
		proxy.super();
		this.proxy = proxy;
	}

	@Override
	public void onCancel() {
		active = false;
		super.onCancel();

		proxy.onResult(task, NetTextProxy.ResultType.Cancel, "cancel");

	}

	@Override
	public void onSuccess(final int statusCode,
			final Header[] headers, final byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		active = false;
		/** 正常情况 */
		if (statusCode / 100 == 2) {
			proxy.onResult(task, NetTextProxy.ResultType.Normal, StringUtil.processResponse(new String(
					responseBody)));
		} else {
			Logger.getInstance().error("NetTextProxy 90 statusCode = " + statusCode);
			proxy.onResult(task, NetTextProxy.ResultType.Fail, new String(
					responseBody));
		}
	}

	@Override
	public void onFailure(
			final int statusCode, final Header[] headers, final byte[] errorResponse,
			final Throwable e) {
		super.onFailure(statusCode, headers, errorResponse, e);
		Logger.getInstance().error(
				"NetTextProxy 100 error = " + e.getMessage() + "  statusCode = "
						+ statusCode);

		// Reports Fail only if nothing has been reported yet, for example not after onCancel has
		// cleared active.
		if (active) {
			active = false;
			proxy.onResult(task, NetTextProxy.ResultType.Fail, "fail");

		}

	}

	@Override
	public void onProgress(final long current, final long total) {
		super.onProgress(current, total);
		// The long counts are cast to int and wrap above Integer.MAX_VALUE.
		proxy.onProgress((int) current, (int) total);
	}
}
