/*
 * Lists activity items handed over in the launching intent, using a pull-to-refresh view. onCreate
 * wires the views first. It then builds an ActionListFragment from the list view, the "list" extra
 * and whether "type" is "even", and registers it with AppManager. onDestroy removes it under the
 * same "user_activity.dat" string and clears AvatarService before the base teardown.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import org.puremvc.java.interfaces.INotification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellevo.model.ActivityItem;
import com.tellevo.proxy.AvatarService;

import java.util.ArrayList;

public class EventActivity extends MediatorActivity implements View.OnClickListener{

	private ActionListFragment loader;
	
	/**
	 * 上一页
	 */
	private Button backButton;
	
	private ViewFlipper flipper;
	
	/**
	 * 列表视图
	 */
	private PullToRefreshListView listView;
	
	/**
	 * 是否活动（type为"even"）
	 */
	private boolean isEvenType;
	
	@Override
	protected String getTag() {
		return "EventActivity";
	}
	
	@Override
	public void handleNotification(INotification e) {
		super.handleNotification(e);
		
	}
	
	@Override
	public String[] listNotificationInterests() {
		return super.listNotificationInterests();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_news_list);
		// initViews must run before the loader is built, because it fills listView, which the
		// constructor receives.
		initViews();
		final Intent i = getIntent();
		String type = i.getStringExtra("type");
		isEvenType = false;
		// A missing "type" extra throws here, and only the exact string "even" sets the flag.
		if(type.equals("even"))
		{
			isEvenType = true;
		}
		ArrayList<ActivityItem> list = (ArrayList<ActivityItem>)i.getSerializableExtra("list");
		loader = new ActionListFragment("user_activity.dat",
				listView, this, list,isEvenType);
		
		AppManager.getInstance().registerMediator(loader);
	}
	
	
	private void initViews()
	{
		TextView titleTextView = (TextView) findViewById(R.id.top_title_bar_title);
		titleTextView.setText(getResources().getString(R.string.action));
		flipper = (ViewFlipper) findViewById(R.id.view_user_news);
		flipper.setDisplayedChild(0);
		listView = (PullToRefreshListView) findViewById(R.id.msg_list);
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}
	
	
	@Override
	protected void onDestroy() {
		// Uses the same string that was passed to the loader's constructor, and runs before
		// super.onDestroy.
		AppManager.getInstance().removeMediator("user_activity.dat");
		AvatarService.clear();
		super.onDestroy();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
