/*
 * Collects nickname, sex and profession, builds the step "4" request and hands it to
 * RegisterHandler. The matching STEP_COMPLETE stores the new user id, prepares avatar storage and
 * push, adjusts the session according to mode and persists it. The avatar preview is a shared
 * field: it starts as the default male picture, AvatarUpdater draws it, and a background download
 * of img_url may replace it before completion. mode decides whether the request carries the
 * platform uid or a phone number with a generated password.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tellevo.handler.RegisterHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.TaskResult.ResultAction;
import com.tellevo.model.TextFormatter;
import com.tellevo.parser.AvatarUtils;
import com.tellevo.parser.Prefs;
import com.tellevo.parser.StringUtil;
import com.tellevo.proxy.RegisterProxy;

import java.util.Random;

/**
 * 注册的最后一步：昵称、性别（男女各有默认头像）、职业，提交后注册并登录（类型 "4"）。
 * extra "type"："reg" 手机号注册，密码在这里生成，存在会话里，之后到 RegSuccessActivity；
 * "login" 第三方平台的 uid（extra "uId"，头像地址 "img_url"）注册，之后到 MainActivity
 */
public class RegStep4Activity extends MediatorActivity implements
		View.OnClickListener {

	private static final String TAG = "RegStep4Activity";
	Bitmap avatarBitmap;
	ImageView avatarView;
	/**
	 * Starts at 0 and indexes TextFormatter.DEFAULT_TYPE_IDS, while the spinner shows
	 * getTypeNames(), so both must list professions in the same order.
	 */
	int selectedPosition;
	private String mode;
	private String uid;
	private String imgUrl;
	private EditText nicknameInput;
	private RadioGroup sexGroup;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_step4);
		mode = getIntent().getStringExtra("type");
		if (mode == null) {
			mode = "reg";
		}
		uid = getIntent().getStringExtra("uId");
		imgUrl = getIntent().getStringExtra("img_url");
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.top_title_bar_title)).setText("完善资料");
		Button nextButton = (Button) findViewById(R.id.next_btn);
		nextButton.setText("完成");
		nextButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		nicknameInput = (EditText) findViewById(R.id.reg_nickname);

		avatarView = (ImageView) findViewById(R.id.img_user_head);
		avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.man);
		// Draws the default picture at once, before any download starts.
		new AvatarUpdater(this).run();
		sexGroup = (RadioGroup) findViewById(R.id.sex);
		sexGroup.setOnCheckedChangeListener(new SexCheckedListener(this));

		Spinner spinner = (Spinner) findViewById(R.id.spinner_profession);
		spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_item_spinner,
				TextFormatter.getTypeNames()));
		spinner.setOnItemSelectedListener(new ItemSelectedListener(this));

		// 平台给了头像就下载下来代替默认头像
		if (StringUtil.isNotEmpty(imgUrl)) {
			// The bitmap is loaded off the UI thread, and only the view update is posted back with
			// runOnUiThread. A failed load returns null and keeps the current picture.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = AppConfig.imageCache.loadBitmap(imgUrl);
					if (bmp != null) {
						avatarBitmap = bmp;
						runOnUiThread(new AvatarUpdater(RegStep4Activity.this));
					}
				}
			}).start();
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
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String nickname = nicknameInput.getText().toString().trim();
		if (nickname.length() == 0) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("user_name", nickname);
		// Female only when the female button is checked; any other state sends M.
		params.put("sex", sexGroup.getCheckedRadioButtonId() == R.id.sex_female ? "F" : "M");
		params.put("user_type", TextFormatter.DEFAULT_TYPE_IDS[selectedPosition]);
		if (mode.equals("login")) {
			params.put("uid", uid);
		} else {
			// 手机号注册的密码由这里生成，注册成功页把它和手机号一起告诉用户
			String password = String.valueOf(100000 + new Random().nextInt(900000));
			AppConfig.userSession.setPassword(password);
			params.put("mobile", AppConfig.userSession.getMobile());
			params.put("pass", password);
		}
		TaskResult task = TaskResult.of(this, ResultAction.Retry);
		task.extra = params;
		showProgress("正在注册...");
		sendNotification(RegisterHandler.REGISTER_ACTION, task, "4");
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { RegisterProxy.STEP_COMPLETE };
	}

	@Override
	public void handleNotification(INotification e) {
		TaskResult r = (TaskResult) e.getBody();
		RegisterProxy p = (RegisterProxy) r.tag;
		// Ignores other screens' completions and other step strings.
		if (r.payload != this || !"4".equals(p.getData())) {
			return;
		}
		hideProgress();
		// 注册成功时已经登录（RegisterProxy 填好了资料和会话）
		Prefs.getInstance(this).putInt("user_id", AppConfig.loginState.user.id);
		// The avatar directory is prepared on every completion, even when no picture is saved.
		AvatarUtils.ensureAvatarDir();
		if (StringUtil.isNotEmpty(imgUrl)) {
			// Saves whatever avatarBitmap holds at this moment: the downloaded picture if it
			// arrived, otherwise the default picture.
			AvatarUtils.saveAvatar(avatarBitmap);
		}
		AvatarUtils.initPush(getApplicationContext());
		if (mode.equals("login")) {
			// Platform logins store the uid in the session's mobile slot and use an empty
			// password.
			AppConfig.userSession.setMobile(uid);
			AppConfig.userSession.setPassword("");
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, RegSuccessActivity.class));
		}
		// Persisted after the next screen is started and before this one finishes, so the updated
		// session survives a restart.
		AppConfig.save();
		finish();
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
