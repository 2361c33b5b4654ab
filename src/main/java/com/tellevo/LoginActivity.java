/*
 * Collects a mobile number and password, checks both are non-empty, and sends them as request
 * parameters in a login action through the mediator framework. The reply arrives as a LOGIN_RESULT
 * notification, which stores the user id and the typed credentials, opens the main screen and
 * closes this one. Fields are refilled from the saved session on every resume. The register and
 * forgotten-password links both open RegStep1Activity, with type extras "reg" and "forget".
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.puremvc.java.interfaces.INotification;

import com.loopj.android.http.RequestParams;
import com.tellevo.handler.LoginHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.Logger;
import com.tellevo.parser.Prefs;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.LoginProxy;

public class LoginActivity extends MediatorActivity implements
		android.view.View.OnClickListener {

	private Button loginButton;
	private Button registerButton;
	private Button backButton;
	public static final String TAG = "LoginActivity";
	private EditText mobileInput;
	private EditText passwordInput;
	private ImageView avatarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginButton = (Button) findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		registerButton = (Button) findViewById(R.id.next_btn);
		registerButton
				.setText(getResources().getText(R.string.register));
		registerButton.setOnClickListener(this);
		((TextView) findViewById(R.id.top_title_bar_title)).setText(getResources().getText(
				R.string.login));
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		((TextView) findViewById(R.id.forget_pass)).setOnClickListener(this);
		// The soft keyboard is kept hidden when the screen gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		avatarView = (ImageView) findViewById(R.id.login_avatar);

		mobileInput = (EditText) findViewById(R.id.login_mobile);
		passwordInput = (EditText) findViewById(R.id.login_pass);
	}

	/**
	 * Returning false stops MediatorActivity.onCreate from sending the user to this same login
	 * screen when no valid login exists.
	 */
	@Override
	protected boolean requiresLogin() {
		return false;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { LoginProxy.LOGIN_RESULT };
	}

	/**
	 * Any LOGIN_RESULT is treated as a successful login: the user id comes from
	 * AppConfig.loginState, while mobile and password are read from the input fields as they stand
	 * now. AppConfig.save() runs after MainActivity is started, and finish() removes the login
	 * screen from the back stack.
	 */
	@Override
	public void handleNotification(INotification event) {
		if (event.getName().equals(LoginProxy.LOGIN_RESULT)) {
			Prefs.getInstance(this).putInt("user_id", AppConfig.loginState.user.id);
			AppConfig.userSession.setMobile(mobileInput.getText().toString());
			AppConfig.userSession.setPassword(passwordInput.getText().toString());
			AvatarUtils.ensureAvatarDir();
			AvatarUtils.initPush(getApplicationContext());
			startActivity(new Intent(this, MainActivity.class));
			AppConfig.save();
			hideProgress();
			finish();
		}
	}

	/**
	 * The register button is disabled while the dialog shows so it cannot be pressed mid-request;
	 * hideProgress enables it again.
	 */
	@Override
	public void showProgress(String text) {
		registerButton.setEnabled(false);
		super.showProgress(text);
	}

	@Override
	public void hideProgress() {
		super.hideProgress();
		registerButton.setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		AvatarUtils.setAvatar(avatarView, "");
		// An empty saved mobile leaves the field as it is, but the saved password is always
		// written into its field, even when empty.
		String mobile = AppConfig.userSession.getMobile();
		if (StringUtil.isNotEmpty(mobile)) {
			mobileInput.setText(mobile);
		}
		passwordInput.setText(AppConfig.userSession.getPassword());
	}

	/**
	 * Back opens the home screen with a MAIN/HOME intent instead of finishing, then saves the
	 * config, and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent localIntent = new Intent("android.intent.action.MAIN");
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.addCategory("android.intent.category.HOME");
			startActivity(localIntent);
			AppConfig.save();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onClick(View view) {
		Intent it;
		switch (view.getId()) {
		case R.id.login_btn: // 登陆
			String mobile = mobileInput.getText().toString();
			String pass = passwordInput.getText().toString();
			// Only emptiness is checked, so input made of spaces passes and is sent as typed.
			if (mobile.length() == 0 || pass.length() == 0) {
				Toast.makeText(
						this,
						getResources().getText(R.string.login_message),
						Toast.LENGTH_SHORT).show();
			} else {
				showProgress("正在登录...");
				RequestParams param = new RequestParams();
				param.add("mobile", mobile);
				param.add("pass", pass);
				Logger.getInstance().log("LoginActivity 175 mobile = " + mobile);
				// The TaskResult carries this activity and the Retry action, with the request
				// parameters in extra; "1" is passed as the notification prefix.
				TaskResult result = TaskResult.of(this,
						TaskResult.ResultAction.Retry);
				result.extra = param;
				sendNotification(LoginHandler.LOGIN_ACTION, result, "1");
			}
			break;
		case R.id.next_btn: // 跳转到注册页面
			it = new Intent(this, RegStep1Activity.class);
			it.putExtra("type", "reg");
			startActivity(it);
			break;
		case R.id.forget_pass: // 跳转到找回页面
			Intent intent = new Intent(this, RegStep1Activity.class);
			intent.putExtra("type", "forget");
			startActivity(intent);
			break;

		case R.id.back_btn:
			finish();
			break;
		}
	}
}
