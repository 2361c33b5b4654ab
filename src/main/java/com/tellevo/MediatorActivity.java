package com.tellevo;

import a.b.a.b.e;
import a.b.a.b.g;
import a.b.a.b.h;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tellevo.controls.RequestController;
import com.tellevo.handler.AppEvents;
import com.tellevo.model.TaskResult;
import com.tellevo.service.NetstateReceiver;

public class MediatorActivity extends Activity implements e, h {

	private static Context appContext;
	protected RequestController overlay;
	public static final String TAG = "Mediator";

	private ProgressDialog progressDialog;
	private String pendingMessage;
	protected a.b.a.c.b.a_2 controller = a.b.a.c.b.a_2.f();

	protected String tagName = null;
	protected Object data = null;

	@Override
	public void a(String key, Object eventData, String prefix) {
		controller.a(key, eventData, prefix);
	}

	@Override
	public void a(String key, Object eventData) {
		controller.a(key, eventData);

	}

	@Override
	public void b(String key) {
		controller.b(key);
	}

	@Override
	public final String i() {
		return tagName;
	}

	protected String getTag() {
		return TAG;
	}

	@Override
	public void a(Object obj) {
		this.data = obj;
	}

	@Override
	public Object j() {
		return data;
	}

	@Override
	public void a(g e) {

	}

	@Override
	public String[] b() {
		return new String[0];
	}

	@Override
	public void k() {

	}

	@Override
	public void f_() {

	}

	private NetstateReceiver netStateReceiver = new NetstateReceiver();
	private IntentFilter intentFilter = new IntentFilter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		boolean flag = true;

		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netStateReceiver, intentFilter);
		netStateReceiver.onReceive(appContext, null);
		if (AppConfig.userSession == null) {
			AppConfig.init(this);
			AppManager.getInstance().registerActivity(this);
			flag = true;
			Log.i("com.tellevo.YiYou", "app config reinitialized");
		} else {
			flag = false;
		}
		AppConfig.activities.put(getTag(), this);
		tagName = getTag();
		data = this;
		controller.a(this);
		if (flag && requiresLogin()) {
			if (!AppConfig.loginState.isLoggedIn()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				a(AppEvents.STARTUP, TaskResult
						.of(this, TaskResult.ResultAction.Notify));
			}
		}
	}

	protected void onDestroy() {
		AppConfig.activities.remove(tagName);
		controller.i(tagName);
		unregisterReceiver(netStateReceiver);
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();

	}

	protected void onResume() {
		super.onResume();
		AppConfig.currentActivity = this;
	}

	public void showProgress(String message) {
		pendingMessage = message;
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, message, true);
			progressDialog.setOnKeyListener(new BackKeyListener(this));

		}
	}

	public void showPendingProgress() {
		if (pendingMessage != null && !pendingMessage.equals("")) {
			showProgress(pendingMessage);
		}
	}

	public void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	protected boolean requiresLogin() {
		return true;
	}

	protected void attachOverlay(ViewGroup c, View parent) {
		if (overlay == null) {
			overlay = new RequestController(this, c, parent);
		}
	}

}
