/*
 * First step of registration, also used for password recovery. It checks the phone number, and
 * when registering the agreement box, then saves the number in the session and sends step "1" to
 * RegisterHandler. The matching STEP_COMPLETE opens RegStep2Activity with the same mode and closes
 * this screen.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevo.handler.RegisterHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.TaskResult.ResultAction;
import com.tellevo.proxy.RegisterProxy;

/**
 * 注册和找回密码的第一步：填手机号（注册还要勾选用户协议），服务器发验证码，然后到 RegStep2Activity。
 * extra "type"："reg" 注册，"forget" 找回密码
 */
public class RegStep1Activity extends MediatorActivity implements
		View.OnClickListener {

	private static final String TAG = "RegStep1Activity";
	private String mode;
	private EditText mobileInput;
	private CheckBox agreeCheck;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_step1);
		mode = getIntent().getStringExtra("type");
		// A missing type extra is treated as registration.
		if (mode == null) {
			mode = "reg";
		}
		initViews();
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.top_title_bar_title);
		titleView.setText(mode.equals("forget") ? "找回密码" : "注册");
		Button nextButton = (Button) findViewById(R.id.next_btn);
		nextButton.setText("下一步");
		nextButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		mobileInput = (EditText) findViewById(R.id.reg_mobile);
		agreeCheck = (CheckBox) findViewById(R.id.agre_check);
		// The agreement row is shown only when registering, matching the check in requestCode,
		// which also applies only to "reg".
		if (mode.equals("reg")) {
			findViewById(R.id.ll_agre).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.next_btn:
			requestCode();
			break;
		default:
			break;
		}
	}

	/** 手机号存进会话，请服务器发验证码（类型 "1"） */
	private void requestCode() {
		String mobile = mobileInput.getText().toString().trim();
		if (mobile.length() == 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mode.equals("reg") && !agreeCheck.isChecked()) {
			Toast.makeText(this, "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show();
			return;
		}
		// Saved before the request so that RegStep2Activity can show the number in its hint.
		AppConfig.userSession.setMobile(mobile);
		RegisterProxy.RegisterRequest request = new RegisterProxy.RegisterRequest();
		request.account = mobile;
		// request.type is "1" for recovery and "0" for registration. It is separate from the step
		// string "1" passed with the notification.
		request.type = mode.equals("forget") ? "1" : "0";
		TaskResult task = TaskResult.of(this, ResultAction.Retry);
		task.extra = request;
		showProgress("正在发送验证码...");
		sendNotification(RegisterHandler.REGISTER_ACTION, task, "1");
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { RegisterProxy.STEP_COMPLETE };
	}

	@Override
	public void handleNotification(INotification e) {
		TaskResult r = (TaskResult) e.getBody();
		RegisterProxy p = (RegisterProxy) r.tag;
		// Both the payload and the step must match, because the other register screens' steps
		// arrive under the same notification name.
		if (r.payload == this && "1".equals(p.getData())) {
			hideProgress();
			Intent intent = new Intent(this, RegStep2Activity.class);
			intent.putExtra("type", mode);
			startActivity(intent);
			// This screen is closed, so going back from step 2 does not return to it.
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
