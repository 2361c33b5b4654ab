/*
 * Shows a studio description from the launching intent, either in an editable field with a
 * 600-character counter and a submit button, or as read-only text. The intent's "type" extra
 * decides which. Submit writes the edited text back into that same intent as "editor_desc",
 * returns it with result code 6 and closes the screen. Back closes without setting a result.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * 画室详细信息
 */
public class EditorDesc extends MediatorActivity implements View.OnClickListener {
	
	/**
	 * Launch intent, read for the "type" and "content" extras.
	 */
	private Intent intent;

	//2、提交（可以为下一步，完成）
	private Button nextButton;
	
	//3、标题
	private TextView titleTextView;
	
	//4、数字显示
	TextView numberTextView;
	
	//5、编辑输入框
	private EditText editText;
	
	//6、画室简介
	private TextView studioTextView;
	
	private ViewFlipper flipper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_desc);
		intent = getIntent();
		initViews();
	}
	
	private void initViews(){
		//返回键
		((Button)findViewById(R.id.back_btn)).setOnClickListener(this);
		titleTextView = (TextView)findViewById(R.id.top_title_bar_title);
		studioTextView = (TextView)findViewById(R.id.txt_studio);
		String title = intent.getStringExtra("type");
		
		flipper = (ViewFlipper)findViewById(R.id.vf);
		// The "type" extra must be present, or equals throws. Only the exact value "editor" shows
		// editable page 0, and any other value shows read-only page 1.
		if(title.equals("editor")){
			flipper.setDisplayedChild(0);
			titleTextView.setText("编辑画室简介");
			//隐藏右端按钮，显示提交按钮
			findViewById(R.id.head_right).setVisibility(View.GONE);
			// nextButton is set up only here, so the submit case in onClick can fire only in
			// editor mode.
			nextButton = (Button)findViewById(R.id.next_btn);
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setText("提交");
			nextButton.setOnClickListener(this);
		}else{
			flipper.setDisplayedChild(1);
			titleTextView.setText("画室介绍");
		}
		
		numberTextView = (TextView)findViewById(R.id.txt_number);
		editText = (EditText)findViewById(R.id.editor);
		editText.setText(intent.getStringExtra("content"));
		studioTextView.setText(intent.getStringExtra("content"));
		
		// The counter starts at the current length against 600, so a 120-character text reads
		// "120/600".
		numberTextView.setText(editText.getText().length()  + "/600");
		editText.addTextChangedListener(new EditorTextWatcher(this));
	}
	
	@Override
	protected String getTag() {
		return "EditorDesc";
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.next_btn:
			String content = editText.getText().toString();
			// The result travels in the launch intent itself, so the caller gets the original
			// extras along with "editor_desc".
			getIntent().putExtra("editor_desc", content);
			setResult(6, getIntent());
			finish();
			break;
		default:
			break;
		}
	}
}
