/*
 * Downloads the logged-in user's avatar once per address. refreshGroup builds the full address
 * from the stored avatar path and skips empty paths and addresses already requested. It then
 * starts an async GET whose handler stores the image and, on success, sends GROUP_EVENT carrying
 * the main screen's mediator as payload.
 */
package com.tellevo.proxy;

import com.loopj.android.http.AsyncHttpClient;
import com.tellevo.AppConfig;
import com.tellevo.AppManager;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.StringUtil;

import org.apache.http.Header;
import org.puremvc.java.patterns.proxy.Proxy;

/**
 * 登录用户的头像：按用户资料的 avatar_path 下载到 avatar.dat，下载好后发 GROUP_EVENT 给主界面。
 */
public class GroupProxy extends Proxy {
	public static final String proxyName = "GroupProxy";
	public static final String GROUP_EVENT = "group_refreshed";
	/** 已经下载过的头像地址；GROUP_EVENT 又会调 refreshGroup，地址没变就不再下载 */
	private static String avatarUrl;

	public GroupProxy() {
		super(proxyName);
	}

	public static void refreshGroup() {
		// toFullUrl of a null path gives null; the emptiness check runs first, so url.equals is
		// never reached with null.
		final String url = StringUtil.toFullUrl(AppConfig.loginState.user.avatarPath);
		if (StringUtil.isEmpty(AppConfig.loginState.user.avatarPath) || url.equals(avatarUrl)) {
			return;
		}
		// Recorded before the download starts, so a second call with the same address while it is
		// running does nothing.
		avatarUrl = url;
		// Looked up when the call is made and carried into the event.
		final Object main = AppManager.getInstance().retrieveMediator("MainActivity");
		new AsyncHttpClient().get(url, new AvatarDownloadHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] data) {
				// The base handler runs first, so its work finishes before the main screen is
				// told.
				super.onSuccess(status, headers, data);
				AppManager.getInstance().sendNotification(GROUP_EVENT, TaskResult.of(main, TaskResult.ResultAction.Quite));
			}
		});
	}
}
