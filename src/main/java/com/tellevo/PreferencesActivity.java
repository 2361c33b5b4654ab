/*
 * Settings screen with a back button and a logout button. Logout is sent as a notification, and
 * the screen waits for the LOGOUT_COMPLETE notification before clearing the stored session and
 * returning to the login screen. onCreate registers the logout proxy and command with AppManager,
 * so they are in place before the button can be tapped. On completion it closes the activity
 * registered as "MainActivity", starts LoginActivity and closes itself.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import com.tellevo.handler.LoginHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.LogoutProxy;

public class PreferencesActivity extends MediatorActivity implements View.OnClickListener
{
	public static final String TAG = "PreferencesActivity";
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.exit_login_btn).setOnClickListener(this);
        AppManager.getInstance().registerProxy(new LogoutProxy());
        AppManager.getInstance().registerCommand(LoginHandler.LOGOUT_ACTION, LoginHandler::new);
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}

	@Override
	public String[] listNotificationInterests()
	{
		return new String[] {LogoutProxy.LOGOUT_COMPLETE};
	}
	
	@Override
	public void handleNotification(INotification event)
	{
		if (event.getName().equals(LogoutProxy.LOGOUT_COMPLETE))
		{
			// clear the stored session, close the main screen and go back to login
			AppConfig.userSession.setToken("");
			// The token and login state are both reset before save(), so the cleared values are
			// what get persisted.
			AppConfig.loginState.reset();
			AppConfig.save();
			// The main screen is looked up as a mediator by name. When the lookup gives null, only
			// this screen is closed.
			Activity activity = (Activity) AppManager.getInstance().retrieveMediator("MainActivity");
			if (activity != null)
				activity.finish();
			Intent intent = new Intent(PreferencesActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
			case R.id.exit_login_btn:
				// The task result carries this activity as payload and Retry as its action. The
				// answer comes back later as LOGOUT_COMPLETE in handleNotification.
				sendNotification(LoginHandler.LOGOUT_ACTION, TaskResult.of(this, TaskResult.ResultAction.Retry));
				break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
