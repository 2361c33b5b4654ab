/*
 * Drives platform login. login asks the umeng social service to authorize on the chosen platform,
 * with this object as the listener. When authorization finishes, onComplete copies every returned
 * value into userInfo and sends the login notification with the uid, login type "2" and a
 * TaskResult tied to the activity. getUserInfo lets the caller read those values once the login
 * result has arrived.
 */
package com.tellevo.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.tellevo.AppManager;
import com.tellevo.handler.LoginHandler;
import com.tellevo.model.TaskResult;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方平台登录：在平台上授权拿到 uid，再按 uid 登录（登录类型 "2"）。
 * 结果是 LoginProxy.LOGIN_RESULT，payload 是发起的界面，info 是 Boolean（这个 uid 注册过没有）
 */
public class LoginHelper implements UMAuthListener {
	private final Activity activity;
	private final UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.login");
	private Map<String, Object> userInfo = new HashMap<String, Object>();

	public LoginHelper(Activity activity) {
		this.activity = activity;
	}

	public void login(SHARE_MEDIA platform) {
		service.doOauthVerify(activity, platform, this);
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform) {
		// A fresh map is made for each authorization, so keys left by an earlier platform do not
		// linger.
		userInfo = new HashMap<String, Object>();
		for (String key : value.keySet()) {
			userInfo.put(key, value.get(key));
		}
		RequestParams params = new RequestParams();
		params.put("uid", value.getString("uid"));
		TaskResult task = TaskResult.of(activity, TaskResult.ResultAction.Retry);
		task.extra = params;
		AppManager.getInstance().sendNotification(LoginHandler.LOGIN_ACTION, task, "2");
	}

	/** 平台给的资料：uid，有头像时还有头像地址 */
	public Map<String, Object> getUserInfo() {
		return userInfo;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 本地的登录服务不打开别的界面，没有要转交的结果
	}
}
