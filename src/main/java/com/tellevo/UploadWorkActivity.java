/*
 * Prepares one work upload. It takes the photo out of AppConfig.uploadBitmap and lets the user
 * pick a type through WorkTypeActivity and write a description. On send it puts the photo back,
 * encodes it into a multipart request for UploadWorkHandler, and closes without waiting. workType
 * is an index into TextFormatter.workTypes and also selects the icon.
 */
package com.tellevo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.tellevo.handler.UploadWorkHandler;
import com.tellevo.model.TaskResult;
import com.tellevo.model.TextFormatter;
import com.tellevo.parser.ImageUtil;

import java.io.ByteArrayInputStream;
import java.util.UUID;

/**
 * 上传作品：显示 AppConfig.uploadBitmap（extra has_work_photo），选类型（WorkTypeActivity，结果 3），写描述，
 * 上传后关闭。结果由 MainActivity 收到 UploadWorkProxy 的事件后提示。
 */
public class UploadWorkActivity extends MediatorActivity implements
		View.OnClickListener {
	public static final String TAG = "UploadWorkActivity";

	/** TextFormatter.workTypes 的下标，默认最后一项 */
	private int workType = TextFormatter.workTypes.length - 1;
	private ImageView typeIcon;
	private TextView typeText;
	private EditText descEdit;
	private Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_work);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.next_btn)).setOnClickListener(this);
		findViewById(R.id.worktype_rl).setOnClickListener(this);
		typeIcon = (ImageView) findViewById(R.id.worktype_icon);
		typeText = (TextView) findViewById(R.id.worktype);
		descEdit = (EditText) findViewById(R.id.work_desc);
		if (getIntent().getBooleanExtra("has_work_photo", false)) {
			// 照片先留在这里：上一个作品上传完时会回收 AppConfig.uploadBitmap
			photo = AppConfig.uploadBitmap;
			AppConfig.uploadBitmap = null;
			((ImageView) findViewById(R.id.work_thumb)).setImageBitmap(photo);
		}
		showWorkType();
	}

	private void showWorkType() {
		typeText.setText(TextFormatter.workTypes[workType]);
		// Icon names are 1-based: index 0 loads icon_work_type1 and index 3 loads icon_work_type4.
		typeIcon.setImageResource(getResources().getIdentifier(
				"icon_work_type" + (workType + 1), "drawable", getPackageName()));
	}

	private void upload() {
		// The photo goes back into AppConfig.uploadBitmap just before sending, handing it over to
		// the upload that is about to start.
		AppConfig.uploadBitmap = photo;
		RequestParams params = new RequestParams();
		// A random UUID makes each file name unique, in the form uuid-image.jpg, sent under the
		// field name qqfile.
		params.put("qqfile", new ByteArrayInputStream(ImageUtil.toBytes(AppConfig.uploadBitmap, false)),
				UUID.randomUUID().toString() + "-image.jpg");
		// The index is sent as is, so 0 means the first entry of workTypes.
		params.put("work_type", String.valueOf(workType));
		params.put("work_desc", descEdit.getText().toString());
		TaskResult task = TaskResult.of(this, TaskResult.ResultAction.Quite);
		task.extra = params;
		sendNotification(UploadWorkHandler.UPLOAD_WORK_ACTION, task);
		// The screen closes right after sending, without waiting for the reply.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chosen type is marked by result code 3, not by the request code, and data is then
		// expected to be non-null. A missing work_type extra keeps the current choice.
		if (resultCode == 3) {
			workType = data.getIntExtra("work_type", workType);
			showWorkType();
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.next_btn:
			upload();
			break;
		case R.id.worktype_rl:
			Intent intent = new Intent(this, WorkTypeActivity.class);
			intent.putExtra("work_type", workType);
			startActivityForResult(intent, 3);
			break;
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
