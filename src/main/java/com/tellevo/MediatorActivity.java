/*
 * Base activity that is also a PureMVC mediator registered under its getTag() name, so
 * notifications for that name reach the newest screen holding it. onCreate starts a connectivity
 * receiver and rebuilds AppConfig when its session is missing. Only in that rebuilt case does it
 * send the user to login or post STARTUP. Each activity manages at most one progress dialog
 * through showProgress and hideProgress.
 */
package com.tellevo;

import org.puremvc.java.interfaces.IMediator;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.interfaces.INotifier;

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

public class MediatorActivity extends Activity implements INotifier, IMediator {

	private static Context appContext;
	protected RequestController overlay;
	public static final String TAG = "Mediator";

	private ProgressDialog progressDialog;
	private String pendingMessage;
	/**
	 * Shared AppManager; every sendNotification overload forwards to it unchanged.
	 */
	protected AppManager controller = AppManager.getInstance();

	protected String tagName = null;
	protected Object data = null;

	@Override
	public void sendNotification(String key, Object eventData, String prefix) {
		controller.sendNotification(key, eventData, prefix);
	}

	@Override
	public void sendNotification(String key, Object eventData) {
		controller.sendNotification(key, eventData);

	}

	@Override
	public void sendNotification(String key) {
		controller.sendNotification(key);
	}

	@Override
	public final String getMediatorName() {
		return tagName;
	}

	protected String getTag() {
		return TAG;
	}

	@Override
	public void setViewComponent(Object obj) {
		this.data = obj;
	}

	@Override
	public Object getViewComponent() {
		return data;
	}

	@Override
	public void handleNotification(INotification e) {

	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void onRegister() {

	}

	@Override
	public void onRemove() {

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
		// The receiver is called once with a null intent so the current network state is handled
		// right away, before any broadcast arrives.
		netStateReceiver.onReceive(appContext, null);
		// A null userSession makes this activity rebuild AppConfig; flag records that, so the
		// login check below runs only in that case.
		if (AppConfig.userSession == null) {
			AppConfig.init(this);
			AppManager.getInstance().registerActivity(this);
			flag = true;
			Log.i("com.tellevo.YiYou", "app config reinitialized");
		} else {
			flag = false;
		}
		// tagName must be set before registerMediator, because getMediatorName returns it as the
		// registration key.
		AppConfig.activities.put(getTag(), this);
		tagName = getTag();
		data = this;
		// 同名的旧界面让出名字，事件交给新打开的这个
		controller.removeMediator(tagName);
		controller.registerMediator(this);
		if (flag && requiresLogin()) {
			if (!AppConfig.loginState.isValid()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				sendNotification(AppEvents.STARTUP, TaskResult
						.of(this, TaskResult.ResultAction.Notify));
			}
		}
	}

	protected void onDestroy() {
		AppConfig.activities.remove(tagName);
		// The mediator is removed only if this instance still owns the name, so an older screen
		// destroyed after a newer one with the same tag leaves the newer one registered.
		if (controller.retrieveMediator(tagName) == this) {
			controller.removeMediator(tagName);
		}
		// Pairs with the registerReceiver call in onCreate.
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

	/**
	 * Only the first call creates a dialog; later calls just update pendingMessage, so an open
	 * dialog keeps its first text until hideProgress drops it.
	 */
	public void showProgress(String message) {
		pendingMessage = message;
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, message, true);
			progressDialog.setOnKeyListener(new BackKeyListener(this));

		}
	}

	/**
	 * Reshows the last message given to showProgress unless it is null or empty; hideProgress does
	 * not clear it.
	 */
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
			// Nulling the field lets the next showProgress create a fresh dialog.
			progressDialog = null;
		}
	}

	/**
	 * Subclasses that can be used without a login override this to return false.
	 */
	protected boolean requiresLogin() {
		return true;
	}

	/**
	 * The RequestController is created once, so later calls keep the first container and parent.
	 */
	protected void attachOverlay(ViewGroup container, View parent) {
		if (overlay == null) {
			overlay = new RequestController(this, container, parent);
		}
	}

}
