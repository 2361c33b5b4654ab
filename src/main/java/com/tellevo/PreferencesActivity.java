package com.tellevo;

import a.b.a.b.g;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import com.tellevo.handler.LoginHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.proxy.LogoutMediator;

/**
 * Settings screen whose only action besides going back is logging out.
 */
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
        PresenterRegistry.a(new LogoutMediator());
        PresenterRegistry.a(LoginHandler.LOGOUT_ACTION, new LoginHandler());
    }

	@Override
	protected void onDestroy()
	{
		PresenterRegistry.c(LogoutMediator.MEDIATOR_NAME);
		PresenterRegistry.e(LoginHandler.LOGOUT_ACTION);
		super.onDestroy();
	}

	@Override
	protected String getTag()
	{
		return TAG;
	}

	@Override
	public String[] getSubscribedEvents()
	{
		return new String[] {LogoutMediator.LOGOUT_COMPLETE};
	}
	
	@Override
	public void handleNotification(g event)
	{
		if (event.a().equals(LogoutMediator.LOGOUT_COMPLETE))
		{
			// clear the stored session, close the main screen and go back to login
			AppConfig.UserSession.setToken("");
			AppConfig.LoginState.clear();
			// The main screen is looked up by name and may be absent, so it is finished only when
			// found.
			Activity activity = (Activity) PresenterRegistry.g("MainActivity");
			if (activity != null)
				activity.finish();
			Intent intent = new Intent(PreferencesActivity.this, LoginActivity.class);
			startActivity(intent);
			// Closing this screen as well leaves the login screen as the only one open after
			// logout.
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
				// The screen does not close here; it waits until LOGOUT_COMPLETE arrives in
				// handleNotification.
				sendRequest(LoginHandler.LOGOUT_ACTION, TaskResult.of(this, TaskResult.ResultAction.Retry));
				break;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		com.umeng.a.g.a(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		com.umeng.a.g.b(this);
	}
}
