/*
 * Loads hot-activity data from activity/get_hot_activity with no parameters. The raw reply text is
 * posted as TaskResult.info under completeAction, or failedAction on Fail or Cancel.
 */
package com.tellevo.proxy;

import android.util.Log;

import com.tellevo.model.TaskResult;
import com.tellevo.parser.Logger;
import com.tellevo.parser.StringUtil;

//获取幻灯片的数据
public class BannerProxy extends BaseDataProxy {

	public static final String proxyName = "Banner";
	public static String completeAction = "get_banner_complete";
	public static String failedAction = "get_banner_falied";

	public BannerProxy() {
		super(proxyName);
	}

	/**
	 * Calls setRequest and then starts the HTTP request directly, instead of calling execute.
	 */
	public void loadBanner(TaskResult taskResult) {
		super.setRequest(taskResult);
		Logger.getInstance().info("Bannerproxdy 19 = ===========");
		loadHotActivity(taskResult);
	}

	@Override
	protected void onResult(TaskResult taskResult, ResultType resultType, String data) {
		super.onResult(taskResult, resultType, data);
		switch (resultType) {
		case Normal:
			break;
		case Fail:
		case Cancel:
			this.sendNotification(failedAction, taskResult);
			break;
		}
	}

	@Override
	protected void onSuccess(TaskResult tr, String url, String data) {
		Log.i("888","35 data = "+data);
		// The reply is passed on unparsed, as a String, so listeners must parse it.
		tr.info = data;
		this.sendNotification(completeAction, tr);
	}

	@Override
	protected void doRequest(TaskResult taskResult) {
		// Runs the base doRequest first, then issues the same request as loadBanner.
		super.doRequest(taskResult);
		loadHotActivity(taskResult);
	}

	private void loadHotActivity(TaskResult taskResult) {
		Logger.getInstance().info("Bannerproxy 49 ur = "
				+StringUtil.getUrl("activity", "get_hot_activity"));
		startRequest(StringUtil.getUrl("activity", "get_hot_activity"),
				null);
	}
}
