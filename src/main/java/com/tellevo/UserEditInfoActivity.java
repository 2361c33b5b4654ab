/*
 * Fills the form from AppConfig.loginState.user, keeps the chosen values in fields and views, and
 * sends them all at once when save is tapped. City, type and studio description come back from
 * child screens through onActivityResult, and gender comes from the dialog listener. The save
 * reply is recognised by the "4" held in the RegisterProxy that returns as the task's tag.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tellevo.handler.RegisterHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.TaskResult.ResultAction;
import com.tellevo.model.TextFormatter;
import com.tellevo.model.Work;
import com.tellevo.parser.FileCache;
import com.tellevo.proxy.RegisterProxy;

import java.util.Arrays;

/**
 * 修改自己的资料：昵称、性别（男/女对话框）、所在地（SelectCityActivity）、身份（UserTypeActivity）、签名；
 * 画室还有画室介绍（EditorDesc）和画室环境（StudioEnvironmentActivity）。
 * 保存经 RegisterProxy 类型 "4" 交给服务器，成功后 AppConfig.loginState.user 是新资料，再同步头像
 */
public class UserEditInfoActivity extends MediatorActivity implements
		View.OnClickListener {

	private static final String TAG = "UserEditInfoActivity";
	/** "M" 或 "F" */
	String gender;
	/**
	 * The server type id sent as user_type. It starts as user.description and is replaced only
	 * when UserTypeActivity returns a name.
	 */
	private String typeId;
	private EditText nicknameInput;
	private EditText signInput;
	private TextView cityView;
	private TextView typeView;
	private TextView studioDescView;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit_info);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.top_title_bar_title)).setText("编辑资料");
		findViewById(R.id.back_btn).setOnClickListener(this);
		Button saveButton = (Button) findViewById(R.id.save_btn);
		saveButton.setOnClickListener(this);
		findViewById(R.id.sex_rl).setOnClickListener(this);
		findViewById(R.id.choose_city).setOnClickListener(this);
		findViewById(R.id.profession_ll).setOnClickListener(this);

		Work user = AppConfig.loginState.user;
		nicknameInput = (EditText) findViewById(R.id.nickname);
		nicknameInput.setText(user.email);
		// Any value of user.phone other than "F" starts the form as male.
		gender = "F".equals(user.phone) ? "F" : "M";
		((TextView) findViewById(R.id.sex_type)).setText(gender.equals("F") ? "女" : "男");
		cityView = (TextView) findViewById(R.id.user_location);
		cityView.setText(user.province);
		typeId = user.description;
		typeView = (TextView) findViewById(R.id.user_type);
		typeView.setText(FileCache.getTypeName(typeId));
		signInput = (EditText) findViewById(R.id.sign);
		signInput.setText(user.country);
		// The studio rows are shown only when the name of the type loaded at start is 画室.
		if ("画室".equals(FileCache.getTypeName(typeId))) {
			findViewById(R.id.studio_item).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.editor_recommend).setOnClickListener(this);
		findViewById(R.id.ll_environment).setOnClickListener(this);
		studioDescView = (TextView) findViewById(R.id.recomment);
		studioDescView.setText(user.remark);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.save_btn:
			save();
			break;
		case R.id.sex_rl:
			new AlertDialog.Builder(this).setTitle("性别")
					.setItems(new String[] { "男", "女" }, new GenderDialogListener(this)).show();
			break;
		case R.id.choose_city:
			Intent city = new Intent(this, SelectCityActivity.class);
			city.putExtra("type", "city");
			// Request codes 5, 4 and 6 match the result codes that onActivityResult checks.
			startActivityForResult(city, 5);
			break;
		case R.id.profession_ll:
			startActivityForResult(new Intent(this, UserTypeActivity.class), 4);
			break;
		case R.id.editor_recommend:
			Intent desc = new Intent(this, EditorDesc.class);
			desc.putExtra("type", "editor");
			// The current description goes along so that EditorDesc opens with it.
			desc.putExtra("content", studioDescView.getText().toString());
			startActivityForResult(desc, 6);
			break;
		case R.id.ll_environment:
			Intent env = new Intent(this, StudioEnvironmentActivity.class);
			env.putExtra("type", "editor");
			env.putExtra("data", AppConfig.loginState.user.tags);
			// Started without a result, so nothing from that screen comes back to this form.
			startActivity(env);
			break;
		default:
			break;
		}
	}

	/** SelectCityActivity 回 5 带 "cityName"，UserTypeActivity 回 4 带 "typeName"，EditorDesc 回 6 带 "editor_desc" */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that closes without data changes nothing.
		if (data == null) {
			return;
		}
		// Branches on resultCode, the value each child screen returns, not on requestCode.
		if (resultCode == 5) {
			cityView.setText(data.getStringExtra("cityName"));
		} else if (resultCode == 4) {
			String typeName = data.getStringExtra("typeName");
			typeView.setText(typeName);
			// The name is looked up in TextFormatter.getTypeNames, and the id at the same index is
			// taken from DEFAULT_TYPE_IDS; for example, a name at index 2 gives
			// DEFAULT_TYPE_IDS[2].
			typeId = TextFormatter.DEFAULT_TYPE_IDS[Arrays.asList(TextFormatter.getTypeNames()).indexOf(typeName)];
		} else if (resultCode == 6) {
			studioDescView.setText(data.getStringExtra("editor_desc"));
		}
	}

	private void save() {
		RequestParams params = new RequestParams();
		// Nickname and signature are trimmed; city and studio text are sent exactly as the views
		// show them.
		params.put("user_name", nicknameInput.getText().toString().trim());
		params.put("sex", gender);
		params.put("user_type", typeId);
		params.put("user_location", cityView.getText().toString());
		params.put("user_desc", signInput.getText().toString().trim());
		params.put("studio_desc", studioDescView.getText().toString());
		TaskResult task = TaskResult.of(this, ResultAction.Retry);
		task.extra = params;
		showProgress("正在保存...");
		// The extra "4" travels with the request and is read back through RegisterProxy.getData()
		// in handleNotification to recognise this reply.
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
		// STEP_COMPLETE can also arrive for other steps and screens, so both the payload and the
		// "4" must match.
		if (r.payload != this || !"4".equals(p.getData())) {
			return;
		}
		hideProgress();
		// AppConfig.save runs before the sync thread starts, and finish follows at once without
		// waiting for that thread.
		AppConfig.save();
		new Thread(new SyncProfileTask(this)).start();
		Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng's pause and resume calls are paired for each activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
