/*
 * Final step of the forgot-password flow: it reuses the first registration layout, relabeled as a
 * new-password form, and submits the trimmed text as step "5" of the register action. When the
 * register proxy reports step "5" complete for the ForgetPass type, it returns to the existing
 * login screen and closes. The progress overrides disable the next button while a request is
 * pending. requiresLogin returns false so the screen opens without a session.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevo.handler.RegisterHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.TaskResult.ResultAction;
import com.tellevo.proxy.RegisterProxy;
import com.tellevo.proxy.RegisterProxy.RegisterType;

public class ForgetPassActivity extends MediatorActivity implements
		View.OnClickListener {

	private static final String TAG = "ForgetPassActivity";
	private Button nextButton;
	private Button backButton;
	private TextView titleView;
	private TextView hintView;
	private TextView inputView;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_step1);
		initViews();
	}

	private void initViews() {
		nextButton = (Button) findViewById(R.id.next_btn);
		backButton = (Button) findViewById(R.id.back_btn);

		titleView = (TextView) findViewById(R.id.top_title_bar_title);
		hintView = (TextView) findViewById(R.id.hint);
		hintView.setVisibility(View.VISIBLE);
		hintView.setText("为了您的账户安全，请设置6-20位数字+字母密码组合");
		inputView = (TextView) findViewById(R.id.reg_mobile);
		// The password variation masks the typed characters in the reused mobile-number field.
		inputView.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		inputView.setHint("请填写6-20位的新密码");
		titleView.setText("填写密码");
		nextButton.setText("完成");
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void handleNotification(INotification e) {
		String action = e.getName();
		TaskResult r = (TaskResult) e.getBody();

		// Every STEP_COMPLETE body must carry a RegisterProxy in its tag. The reply is not
		// filtered by payload, only by register type and step.
		RegisterProxy p = (RegisterProxy) r.tag;

		if (action.equals(RegisterProxy.STEP_COMPLETE)) {
			if (p.getType() == RegisterType.ForgetPass) {
				String step = (String) p.getData();
				if (step.equals("5")) {
					// 回到原来的登录界面：同名的界面只有一个能收到事件
					Intent login = new Intent(this, LoginActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings back the running login screen and closes
					// the screens above it, instead of stacking a new one.
					login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(login);
					hideProgress();
					finish();
				}
			}
		}
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { RegisterProxy.STEP_COMPLETE };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.next_btn:
			submitPassword();
			break;
		default:
			break;
		}
	}

	private void submitPassword() {
		String password = inputView.getText().toString().trim();
		// Only an empty entry is rejected here; the 6–20 length in the hint is not checked on this
		// screen.
		if (password.length() == 0) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else {
			// The password goes as the task's extra with the "5" step tag that handleNotification
			// waits for.
			TaskResult task = TaskResult.of(this, ResultAction.Retry);
			task.extra = password;
			sendNotification(RegisterHandler.REGISTER_ACTION, task, "5");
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

	@Override
	public void showProgress(String message) {
		// The button is disabled before the dialog shows, so a second tap cannot submit again
		// while the request is pending.
		nextButton.setEnabled(false);
		super.showProgress(message);
	}

	@Override
	public void hideProgress() {
		super.hideProgress();
		nextButton.setEnabled(true);
	}
}
