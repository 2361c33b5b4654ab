/*
 * Sends the entered code as step "2" and reacts to both register notifications. On STEP_COMPLETE
 * it continues according to mode. On STEP_FAILED it keeps the error dialog in errorDialog, so
 * hideError can later close it and clear the field. The resend button and the dialog's positive
 * button both go through RetryClickListener.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevo.handler.RegisterHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.TaskResult.ResultAction;
import com.tellevo.proxy.RegisterProxy;

/**
 * 注册和找回密码的第二步：填验证码（类型 "2"）。验证码不对时弹出服务器的提示，可以重新获取（RetryClickListener，类型 "21"）。
 * 通过后注册到 RegStep4Activity，找回密码到 ForgetPassActivity。extra "type" 同 RegStep1Activity
 */
public class RegStep2Activity extends MediatorActivity implements
		View.OnClickListener {

	private static final String TAG = "RegStep2Activity";
	String mode;
	private EditText codeInput;
	private AlertDialog errorDialog;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_step2);
		mode = getIntent().getStringExtra("type");
		if (mode == null) {
			mode = "reg";
		}
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.top_title_bar_title)).setText("填写验证码");
		((TextView) findViewById(R.id.hint)).setText("验证码已发送到 "
				+ AppConfig.userSession.getMobile());
		Button nextButton = (Button) findViewById(R.id.next_btn);
		nextButton.setText("下一步");
		nextButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.require_code).setOnClickListener(this);
		codeInput = (EditText) findViewById(R.id.reg_code);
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
			checkCode();
			break;
		case R.id.require_code:
			// The resend button calls the dialog listener directly, with a null dialog and
			// BUTTON_POSITIVE, so both resend paths run the same code.
			new RetryClickListener(this).onClick(null, DialogInterface.BUTTON_POSITIVE);
			break;
		default:
			break;
		}
	}

	private void checkCode() {
		String code = codeInput.getText().toString().trim();
		if (code.length() == 0) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// 服务器的提示由本界面的对话框显示，所以不要通用的提示
		TaskResult task = TaskResult.of(this, ResultAction.Quite);
		// The raw code string is the request's extra, unlike step 1, which sends a
		// RegisterRequest.
		task.extra = code;
		showProgress("正在验证...");
		sendNotification(RegisterHandler.REGISTER_ACTION, task, "2");
	}

	/** 关掉验证码错误的对话框，清空验证码 */
	void hideError() {
		if (errorDialog != null) {
			errorDialog.dismiss();
			// Cleared so that a later call does not dismiss an old dialog again.
			errorDialog = null;
		}
		codeInput.setText("");
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { RegisterProxy.STEP_COMPLETE, RegisterProxy.STEP_FAILED };
	}

	@Override
	public void handleNotification(INotification e) {
		TaskResult r = (TaskResult) e.getBody();
		RegisterProxy p = (RegisterProxy) r.tag;
		// Step strings tell the requests apart: "2" is the code check and "21" is a resend.
		String step = (String) p.getData();
		if (e.getName().equals(RegisterProxy.STEP_COMPLETE)) {
			// The resend toast checks only the step, not the payload.
			if (step.equals("21")) {
				Toast.makeText(this, "验证码已重新发送", Toast.LENGTH_SHORT).show();
			} else if (step.equals("2") && r.payload == this) {
				hideProgress();
				Intent intent;
				// Any mode other than "forget" continues registration, and step 4 is always told
				// "reg".
				if (mode.equals("forget")) {
					intent = new Intent(this, ForgetPassActivity.class);
				} else {
					intent = new Intent(this, RegStep4Activity.class);
					intent.putExtra("type", "reg");
				}
				startActivity(intent);
				finish();
			}
		} else if (step.equals("2") && r.payload == this) {
			hideProgress();
			// Kept in errorDialog so that hideError can dismiss it later.
			errorDialog = new AlertDialog.Builder(this).setMessage(p.getMessage())
					.setPositiveButton("重新获取", new RetryClickListener(this))
					.setNegativeButton("确定", null).show();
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
